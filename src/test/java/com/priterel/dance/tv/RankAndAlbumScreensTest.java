package com.priterel.dance.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v17.leanback.widget.VerticalGridView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

import core.app.manager.AppContext;

/** TopRankActivity, RecommendationActivity and ExpireAlbumListActivity, opened from the items that name them. */
public class RankAndAlbumScreensTest extends ScreenTestBase {

    @Test
    public void rankingsShowFourColumnsAndAClickPlaysTheItem() throws Exception {
        startMain();
        // open() launches the intent the program itself builds for the item titled 排行榜 on page 40,
        // so the screen starts as it would from that item.
        Activity a = open("40", "排行榜");
        VerticalGridView left = (VerticalGridView) a.findViewById(R.id.toprank_left_grid);
        // The columns fill later than the activity starts, so reading them before this wait gives
        // empty lists.
        waitUntil("the columns", () -> left.getChildCount() > 0);
        assertEquals(Arrays.asList("1. 最炫民族风", "2. 小苹果", "3. 荷塘月色", "4. 儿歌串烧", "5. 数鸭子"), texts(left));
        assertEquals("1. 小苹果", texts(a.findViewById(R.id.toprank_center_left_grid)).get(0));
        assertEquals("1. 街舞律动", texts(a.findViewById(R.id.toprank_center_right_grid)).get(0));
        assertEquals("1. 最炫民族风", texts(a.findViewById(R.id.toprank_right_grid)).get(0));
        // From the third row of the left column, RIGHT lands on the first item of the next column,
        // not on the same row.
        left.getChildAt(2).requestFocus();
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("1. 小苹果", ((TextView) a.getWindow().getCurrentFocus()).getText().toString());
        // OK on the second row plays that item alone: the play list holds one video, not the whole
        // column.
        ok(a, left.getChildAt(1));
        Intent player = started(1).get(0);
        assertEquals(MediaPlayerFullScreenPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("7", player.getStringExtra("pageId"));
        assertEquals("44", player.getStringExtra("fromPageId"));
        assertEquals(1, AppContext.getInstance().getPlayList().size());
        assertEquals("小苹果", AppContext.getInstance().getPlayList().get(0).getTitle());
    }

    @Test
    public void recommendationsSwapBetweenTwoGroupsAndOpenACourse() throws Exception {
        startMain();
        Activity a = open("40", "推荐");
        View items = a.findViewById(R.id.screen3_items_container);
        // View 4501 swaps the groups; it belongs to the page, so the wait needs it as well as the
        // first group's four titles.
        waitUntil("the first group and the page", () -> titles(items).size() == 4 && a.getWindow().getCurrentFocus() != null
                && a.findViewById(4501) != null);
        assertEquals(Arrays.asList("最炫民族风", "小苹果", "荷塘月色", "爵士入门"), titles(items));
        // Each OK on 4501 switches to the other group, so two presses bring the first group back.
        ok(a, a.findViewById(4501));
        assertEquals(Arrays.asList("街舞律动", "肚皮舞基础", "儿歌串烧", "数鸭子"), titles(items));
        ok(a, a.findViewById(4501));
        assertEquals(Arrays.asList("最炫民族风", "小苹果", "荷塘月色", "爵士入门"), titles(items));
        // With the first group shown again, 4511 opens course 102.
        ok(a, a.findViewById(4511));
        Intent detail = started(1).get(0);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("courseId=102", detail.getStringExtra("actionData"));
    }

    @Test
    public void expiredAlbumsShowInTheirGridAndOkOpensOne() throws Exception {
        startMain();
        Activity a = open("40", "过期专辑");
        VerticalGridView grid = (VerticalGridView) a.findViewById(R.id.mGrid);
        // OK reads the item from the focused view's tag under tagKey, so the key is pressed only
        // after that tag is set.
        waitUntil("the albums, the first one's focus and the page's keys", () -> a.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && grid.getChildCount() == 2 && grid.getFocusedChild() != null && grid.getFocusedChild().findFocus().getTag(AppContext.getInstance().tagKey) != null);
        assertEquals(Arrays.asList("荷塘月色专辑", "数鸭子专辑"), titles(grid));
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent detail = started(1).get(0);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("courseId=103", detail.getStringExtra("actionData"));
    }

    @Test
    public void noExpiredAlbumsLeavesOnlyBack() throws Exception {
        startMain();
        // The pageId extra replaces the item's page with 50, whose album list is empty.
        Activity a = launch(intentOf("40", "过期专辑").putExtra("pageId", "50"));
        waitUntil("the spinner to hide", () -> a.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(0, ((VerticalGridView) a.findViewById(R.id.mGrid)).getChildCount());
        // With no album to open, CENTER is still consumed: dispatchKeyEvent returns true.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
        // BACK is the one key left that does something here: it finishes the screen.
        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }
}
