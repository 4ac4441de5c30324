/*
 * Robolectric tests of the full-screen video page: opening a clip with play(vid, title) or from an
 * intent, browsing its playlist strip, pausing, seeking and leaving with BACK, the pay page for a
 * non-VIP user, and HLS playback. entry scrolls the strip to a title and returns the entry view
 * the tests click to switch clips.
 */
package com.priterel.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class VideoPlayActivityTest extends PagesTestBase {

    /** The playlist's entry with this title (the strip moved on to it). */
    private static View entry(VideoPlayActivity a, String title) throws InterruptedException {
        waitUntil("the playlist", () -> a.playList.getChildCount() > 0);
        // Scrolls to each index whose name matches; with duplicate names the last match is where
        // the strip ends up.
        for (int i = 0; i < a.playItems.size(); i++) {
            if (title.equals(a.playItems.get(i).name)) {
                a.playList.scrollToPosition(i);
            }
        }
        waitUntil(title, () -> find(a.playList, title) != null);
        // The view found carries the title; its parent is the entry view that gets clicked.
        return (View) find(a.playList, title).getParent();
    }

    @Test
    public void playsTheVideoAndItsPlaylistPausesSeeksAndBackTwiceLeaves() throws Exception {
        startApp(true);
        VideoPlayActivity a = play("102", "小苹果");
        waitUntil("the video playing", () -> ready(a.player) && a.player.getPlayWhenReady());
        // 600000 ms is the 10:00 length the duration label shows.
        assertEquals(600000, a.player.getDuration());

        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, a.playList.getVisibility());
        // Picking the clip already playing only shows a toast and keeps it going.
        entry(a, "小苹果").performClick();
        assertEquals("当前正在播放该曲目", ShadowToast.getTextOfLatestToast());
        entry(a, "最炫民族风").performClick();
        assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("最炫民族风", "小苹果", "荷塘月色", "爵士入门")));
        assertEquals("最炫民族风", a.titleView.getText().toString());
        // Clip 101 is the 最炫民族风 entry, so both the title and the URL move to it.
        assertTrue(a.currentUrl.endsWith("/101.mp4"));
        waitUntil("the other video playing", () -> ready(a.player));
        // With the strip open, BACK only closes it and does not count toward leaving.
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, a.playList.getVisibility());

        // DPAD_CENTER toggles between pause and play.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(a.player.getPlayWhenReady());
        assertTrue(a.durationView.getText().toString().matches("00:0\\d/10:00"));
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.player.getPlayWhenReady());
        long before = a.player.getCurrentPosition();
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(a.player.getCurrentPosition() >= before + 3000);

        key(a, KeyEvent.KEYCODE_BACK);
        // The first BACK on the bare player only warns; the second one finishes the page.
        assertEquals("再按一次退出当前广场舞", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aNonVipUserGetsThePayPageForAnotherVideoAndPastTheTrialTime() throws Exception {
        startApp(false);
        VideoPlayActivity a = play("102", "小苹果");
        waitUntil("the video playing", () -> ready(a.player));
        // MENU also opens the strip, so an entry can be picked.
        key(a, KeyEvent.KEYCODE_MENU);
        entry(a, "荷塘月色").performClick();
        assertEquals(OttPayActivity.class.getName(), started(1).get(0).getComponent().getClassName());
        // Unlike the type grid, this page finishes once the pay page starts.
        assertTrue(a.isFinishing());

        VideoPlayActivity b = play("102", "小苹果");
        waitUntil("the video playing", () -> ready(b.player));
        assertTrialEndsOnThePayPage(b);
    }

    @Test
    public void anHlsItemOfTheTypeGridPlaysAsHls() throws Exception {
        startApp(true);
        cell(all("7"), "有氧操直播").performClick();
        Intent intent = started(1).get(0);
        // Type 7's live item carries an .m3u8 playpath, so the player must build an HlsMediaSource
        // rather than a plain one.
        assertTrue(intent.getStringExtra("playpath").endsWith(".m3u8"));
        VideoPlayActivity a = (VideoPlayActivity) launch(intent);
        // A position above zero shows the stream actually advanced, not merely became ready.
        waitUntil("the stream playing", () -> ready(a.player) && a.player.getCurrentPosition() > 0);
        assertTrue(a.mediaSource instanceof HlsMediaSource);
        assertEquals(600000, a.player.getDuration());
    }

    @Test
    public void anHlsEntryOfThePlaylistPlaysAsHlsAndPlaysAgainWhenThePageComesBack() throws Exception {
        startApp(true);
        // Built through a controller, unlike play(), so the test can later drive pause, stop,
        // restart and resume.
        ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class, page("VideoPlayActivity",
                "vid", "110", "title", "拉伸放松", "playpath", "http://video.stream.example/110.mp4")).setup();
        VideoPlayActivity a = c.get();
        waitUntil("the video playing", () -> ready(a.player));
        key(a, KeyEvent.KEYCODE_MENU);
        entry(a, "有氧操直播").performClick();
        waitUntil("the stream playing", () -> ready(a.player) && a.player.getCurrentPosition() > 0);
        assertTrue(a.mediaSource instanceof HlsMediaSource);

        c.pause().stop();
        // After coming back the page must replay the HLS entry chosen from the strip, clip 111,
        // not the 110.mp4 it was opened with.
        c.restart().resume();
        waitUntil("the stream playing again", () -> ready(a.player));
        assertEquals("有氧操直播", a.titleView.getText().toString());
        assertTrue(a.player.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/111.m3u8"));
    }
}
