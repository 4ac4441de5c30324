/*
 * Opens the small-video screen from the index page and checks its list, its playing window and
 * what OK starts. Titles are read from the UiItem tags of the views under container_c, and the
 * window must hold a visible SurfaceView. OK on a list item starts the full-screen player with
 * that item first in the play list, and OK on view 4001 puts all five videos in the play list.
 */
package com.priterel.dance.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.app.bean.UiItem;
import core.app.bean.VideoItem;
import core.app.manager.AppContext;

public class SmallVideoActivityTest extends ScreenTestBase {
    /**
     * Titles come in the order that tagged() returns the views under container_c, each read from
     * the UiItem stored under AppContext's tagKey.
     */
    private static List<String> list(SmallVideoActivity s) {
        List<String> out = new ArrayList<>();
        for (View v : tagged(s.findViewById(R.id.container_c))) {
            out.add(((UiItem) v.getTag(AppContext.getInstance().tagKey)).getTitle());
        }
        return out;
    }

    @Test
    public void theWindowPlaysTheListAndOkPlaysAnItemOrTheWindowFullScreen() throws Exception {
        SmallVideoActivity s = (SmallVideoActivity) open(readyIndex(), "小窗视频");
        List<String> gcw = Arrays.asList("最炫民族风", "小苹果", "荷塘月色", "儿歌串烧", "数鸭子");
        // The list, the five loaded videos and focus on view 4001 must all hold at the same
        // moment.
        waitUntil("the page and its list", () -> list(s).equals(gcw) && s.smallVideoList.size() == 5
                && s.getWindow().getCurrentFocus() != null && s.getWindow().getCurrentFocus().getId() == 4001);
        // After half a second more the list is checked again, so it must stay the same and not
        // just match once.
        runFor(500);
        assertEquals(gcw, list(s));
        ViewGroup window = (ViewGroup) s.findViewById(R.id.player_container);
        boolean surface = false;
        for (int i = 0; i < window.getChildCount(); i++) {
            // The |= keeps the flag set once any visible SurfaceView child has been found.
            surface |= window.getChildAt(i) instanceof SurfaceView && window.getChildAt(i).getVisibility() == View.VISIBLE;
        }
        assertTrue(surface);

        ok(s, "荷塘月色");
        Intent player = started(1).get(0);
        assertEquals(MediaPlayerFullScreenPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("7", player.getStringExtra("pageId"));
        assertEquals("荷塘月色", AppContext.getInstance().getPlayList().get(0).getTitle());

        // Focus on 4001 plus the centre key starts the player again, and started(1) consumes that
        // intent. The play list must then hold all five titles, in any order.
        s.findViewById(4001).requestFocus();
        press(s, KeyEvent.KEYCODE_DPAD_CENTER);
        started(1);
        List<VideoItem> all = AppContext.getInstance().getPlayList();
        assertEquals(5, all.size());
        List<String> titles = new ArrayList<>();
        for (VideoItem v : all) {
            titles.add(v.getTitle());
        }
        assertTrue(titles.containsAll(gcw));
    }
}
