/*
 * Robolectric tests of the topic MV page, driven the way a remote would drive it. Each test starts
 * the app with startApp, opens a topic with topic(id, title) and waits until playing reports the
 * expected clip. It then sends clicks and key events and checks the views, the ExoPlayer state,
 * the intents started and whether the page finishes; startApp(false) is the case the test names
 * call a non-VIP user.
 */
package com.priterel.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.priterel.dance.R;
import com.priterel.dance.core.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

public class TopicMVActivityTest extends PagesTestBase {

    /**
     * True only when the player is ready, set to play, and the page's URL names the clip; the
     * leading slash keeps id 101 from matching a URL ending in /1101.mp4.
     */
    private static boolean playing(TopicMVActivity a, String id) {
        return ready(a.player) && a.player.getPlayWhenReady()
                && a.videoUrl.endsWith("/" + id + ".mp4");
    }

    /** The threads of the java.util.Timers alive now (the net-speed timers among them). */
    private static Set<Thread> timerThreads() {
        // Relies on java.util.Timer naming its thread Timer- followed by a number when no name is
        // given; a timer created with its own name is not counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-"))
                .collect(Collectors.toSet());
    }

    @Test
    public void theTopicPlaysItsFirstMvTheListPlaysAnotherAndFullScreenSeeksAndPauses() throws Exception {
        startApp(true);
        TopicMVActivity a = topic("1", "热门专题");
        waitUntil("the first MV playing", () -> playing(a, "101"));
        assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("热门专题", "最炫民族风", "小苹果", "荷塘月色", "王老师")));
        assertEquals("最炫民族风", a.titleText.getText().toString());
        assertEquals(View.VISIBLE, a.videoBorderLayout.getVisibility());

        // Adapter position 1 is the list's second MV, so the click must switch playback to clip
        // 102 and retitle the page.
        a.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil("the second MV playing", () -> playing(a, "102"));
        assertEquals("小苹果", a.titleText.getText().toString());

        // The help board enters full screen, which hides the list; the key checks that follow act
        // on the full-screen player.
        a.helpBoard.performClick();
        assertEquals(View.GONE, a.recyclerView.getVisibility());
        long before = a.player.getCurrentPosition();
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        // DPAD_RIGHT must seek forward by at least three seconds from the position read just
        // before.
        assertTrue(a.player.getCurrentPosition() >= before + 3000);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(a.player.getPlayWhenReady());
        // Paused within the first ten seconds of a ten-minute clip, the label reads like
        // 00:07/10:00.
        assertTrue(a.playDurationText.getText().toString().matches("00:0\\d/10:00"));
        assertEquals(View.VISIBLE, a.seekBar.getVisibility());
        // The first BACK only leaves full screen and resumes playback; only the second one
        // finishes the page.
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, a.recyclerView.getVisibility());
        assertTrue(a.player.getPlayWhenReady());
        assertFalse(a.isFinishing());
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aCityTopicShowsTheCityLookPlaysOnAtTheEndAndAnUnknownTopicCloses() throws Exception {
        startApp(true);
        // Taken before the page opens, so the wait below holds once every live timer thread was
        // already running beforehand.
        Set<Thread> timers = timerThreads();
        TopicMVActivity a = topic("2", "城市风采");
        waitUntil("the first MV playing", () -> playing(a, "105"));
        assertEquals(View.VISIBLE, a.cityBorderImage.getVisibility());
        assertEquals(View.GONE, a.videoBorderLayout.getVisibility());
        assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("城市风采", "街舞律动", "李老师")));
        // 601 seconds is one past the clip's 10:00 length, so playback reaches its end and the
        // page moves on to clip 106.
        playFor(Duration.ofSeconds(601));
        waitUntil("the next MV playing at the end", () -> playing(a, "106"));
        assertEquals("肚皮舞基础", a.titleText.getText().toString());
        waitUntil("no net-speed timer left running", () -> timers.containsAll(timerThreads()));

        // Topic 99 is not served, so this page has to close itself.
        TopicMVActivity none = topic("99", "没有的专题");
        waitUntil("the page to close", none::isFinishing);
    }

    @Test
    public void aNonVipUserGetsThePayPageForAnotherMvAndPastTheTrialTime() throws Exception {
        startApp(false);
        TopicMVActivity a = topic("1", "热门专题");
        waitUntil("the first MV playing", () -> playing(a, "101"));
        // Position 2 is not the clip now playing; for this user the click starts the pay page and
        // the topic page finishes.
        a.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(OttPayActivity.class.getName(), started(1).get(0).getComponent().getClassName());
        assertTrue(a.isFinishing());

        // A fresh page is opened, since the first one is finishing.
        TopicMVActivity b = topic("1", "热门专题");
        waitUntil("the first MV playing", () -> playing(b, "101"));
        assertTrialEndsOnThePayPage(b);
    }

    @Test
    public void withoutANetworkNothingPlaysTheUserIsToldAndTheHistoryStaysEmpty() throws Exception {
        startApp(true);
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the page opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        TopicMVActivity a = topic("1", "热门专题");
        waitUntil("the message", () -> "网络差，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // STATE_IDLE shows the player was never prepared with any clip.
        assertEquals(Player.STATE_IDLE, a.player.getPlaybackState());
        // The history page then shows its empty view, so nothing was recorded while offline.
        WatchHistoryActivity history = (WatchHistoryActivity) launch(page("WatchHistoryActivity"));
        assertEquals(View.VISIBLE, history.findViewById(R.id.watch_none).getVisibility());
    }
}
