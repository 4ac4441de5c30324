package com.priterel.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.priterel.dance.AppTestBase;
import com.priterel.dance.R;
import com.priterel.dance.core.MyApplication;

import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The activity.* pages: the program started up to its device check (tv.MainActivity: free or not, the trial time),
 * then the intent that the page's caller builds (home tab item, menu tile, list click: same class and extras).
 * On a TV's screen (1280x720 dp).
 */
@Config(qualifiers = "w1280dp-h720dp-land")
public abstract class PagesTestBase extends AppTestBase {

    /** Starts the program until it opens the index page, after the device check; free: the stand-in marks the device free first. */
    protected static void startApp(boolean free) throws Exception {
        // The device must be marked free before startMain, because the device check runs during
        // the start.
        if (free) {
            freeDevice(Build.SERIAL);
        }
        startMain();
    }

    /** The intent a caller builds for page cls (a class of com.priterel.dance.activity), extras as name, value pairs. */
    protected static Intent page(String cls, String... extras) {
        Intent intent = new Intent().setClassName(MyApplication.getInstance(), "com.priterel.dance.activity." + cls);
        // Extras go in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** The player a home tab's video item (or a TypeAll cell, a history row) opens. */
    protected static VideoPlayActivity play(String vid, String title) throws Exception {
        return (VideoPlayActivity) launch(page("VideoPlayActivity", "vid", vid, "title", title,
                "playpath", "http://video.stream.example/" + vid + ".mp4"));
    }

    /** The page a home tab's topic item opens. */
    protected static TopicMVActivity topic(String id, String title) throws Exception {
        return (TopicMVActivity) launch(page("TopicMVActivity", "topicmvid", id, "title", title));
    }

    /** The page a home tab's "全部" item opens. */
    protected static TypeAllActivity all(String type) throws Exception {
        return (TypeAllActivity) launch(page("TypeAllActivity", "type", type));
    }

    /** The clickable cell of the grid's video titled title (waits for the grid to show it). */
    protected static View cell(TypeAllActivity a, String title) throws InterruptedException {
        waitUntil(title, () -> find(a.recyclerView, title) != null);
        // The clickable cell is ati_fl, found under the parent of the title's TextView.
        return ((View) find(a.recyclerView, title).getParent()).findViewById(R.id.ati_fl);
    }

    /** Whether the player is there and ready to play. */
    protected static boolean ready(Player player) {
        return player != null && player.getPlaybackState() == Player.STATE_READY;
    }

    /** A key's down and up straight to the activity (no focus moves, unlike press), then 100 ms. */
    protected static void key(Activity a, int code) throws InterruptedException {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        runFor(100);
    }

    /** Lets the clock (and the player with it) run on for the given time. */
    protected static void playFor(Duration d) throws InterruptedException {
        // The whole duration passes in one idleFor; runFor then gives the app's threads 200 ms
        // more.
        shadowOf(Looper.getMainLooper()).idleFor(d);
        runFor(200);
    }

    /** A player a is playing the trial: it goes on to 295 s, and past the 300 s trial it leaves for the pay page. */
    protected static void assertTrialEndsOnThePayPage(Activity a) throws InterruptedException {
        // 295 s then 6 s more, 301 s in all: just before and just past the 300 s trial.
        playFor(Duration.ofSeconds(295));
        assertFalse(a.isFinishing());
        playFor(Duration.ofSeconds(6));
        waitUntil("the pay page", a::isFinishing);
        assertEquals(OttPayActivity.class.getName(), started(1).get(0).getComponent().getClassName());
    }
}
