/*
 * Tests the two cover-flow screens: the gallery, and the list that plays a video beside its cover
 * flow. move drives key presses through the main looper a frame at a time, because the flow's
 * scroll keeps posting new frames. played checks the log for the play message of a video URL. The
 * tests check wrapping and opening a course, playing videos in turn, stopping playback when the
 * screen closes, and the toast for a page with no videos.
 */
package com.priterel.dance.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.priterel.dance.util.FancyCoverFlow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import app.basis.util.HttpClient;
import core.app.bean.UiItem;

/** GalleryActivity and HorizontalListActivity (cover flows; the latter with a video window). */
public class CoverFlowScreensTest extends ScreenTestBase {

    /**
     * The flow's selected item is cast to UiItem, so this holds only for adapters backed by
     * UiItem.
     */
    private static String selected(FancyCoverFlow flow) {
        return ((UiItem) flow.getSelectedItem()).getTitle();
    }

    /** A key press on the cover flow: its scroll reposts itself, so the clock moves on while its frames run. */
    private static void move(Activity a, int... codes) {
        for (int code : codes) {
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                // The window's focus is copied into the shadow before each event, so the key
                // reaches the view that currently has focus.
                shadowOf(a).setCurrentFocus(a.getWindow().getCurrentFocus());
                a.dispatchKeyEvent(new KeyEvent(action, code));
                // Each turn advances the clock by 16 ms and runs one task, and stops early once
                // the looper is idle; at 500 turns that is at most 8 s of simulated time per
                // event.
                for (int i = 0; i < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
        }
    }

    private static boolean played(String videoId) {
        // Only an exact log message of "play:" plus the plain URL counts, so a video matches only
        // by its id.
        String url = "play:http://video.stream.example/" + videoId + ".mp4";
        return ShadowLog.getLogs().stream().anyMatch(l -> url.equals(l.msg));
    }

    @Test
    public void galleryWrapsRoundAndOkOpensTheSelectedCourse() throws Exception {
        startMain();
        Activity a = open("40", "课程画廊");
        FancyCoverFlow flow = (FancyCoverFlow) a.findViewById(R.id.coverFlow);
        waitUntil("the cover flow", () -> flow.getAdapter() != null && flow.getChildCount() > 0);
        assertEquals("最炫民族风", selected(flow));
        // LEFT from the first cover wraps to the last, 数鸭子; two RIGHTs go 数鸭子, 最炫民族风, 小苹果.
        move(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("数鸭子", selected(flow));
        move(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("小苹果", selected(flow));
        move(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent detail = started(1).get(0);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("courseId=102", detail.getStringExtra("actionData"));
    }

    @Test
    public void horizontalListPlaysItsVideosInTurnAndBackGoesToTheIndex() throws Exception {
        for (String id : new String[]{"101", "109"}) {
            // Each clip is registered under HttpClient.rewrite of its URL, with a 1000 ms
            // duration, so the shadow player can prepare it and reach its end.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HttpClient.rewrite("http://video.stream.example/" + id + ".mp4")),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        startMain();
        Activity a = open("40", "边看边选");
        FancyCoverFlow flow = (FancyCoverFlow) a.findViewById(R.id.coverflow);
        waitUntil("the first video", () -> played("101"));
        waitUntil("the cover flow", () -> flow.getAdapter() != null && flow.getChildCount() > 0);
        assertEquals("最炫民族风", selected(flow));
        // Once the first clip's 1000 ms has run out, the screen plays the next one, 109.
        waitUntil("the next video", () -> played("109"));
        press(a, KeyEvent.KEYCODE_BACK);
        assertEquals(IndexActivity.class.getName(), started(1).get(0).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void horizontalListStopsItsVideoWhenItIsClosed() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HttpClient.rewrite("http://video.stream.example/101.mp4")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        startMain();
        // A controller is built so the test can pause, stop and destroy the screen; after the log
        // is cleared, 1.5 s must pass with no new play message.
        ActivityController<HorizontalListActivity> list = Robolectric.buildActivity(HorizontalListActivity.class,
                intentOf("40", "边看边选")).setup();
        waitUntil("the first video", () -> played("101"));
        press(list.get(), KeyEvent.KEYCODE_BACK);
        assertTrue(list.get().isFinishing());
        list.pause().stop().destroy();
        ShadowLog.clear();
        runFor(1500);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("play:")));
    }

    @Test
    public void horizontalListWithNoVideosSaysSo() throws Exception {
        startMain();
        // Page 50 has no videos, so the player toast appears instead.
        launch(intentOf("40", "边看边选").putExtra("pageId", "50"));
        waitUntil("the toast", () -> "视频播放器中没有可以播放的视频!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
