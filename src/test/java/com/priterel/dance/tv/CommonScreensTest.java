/*
 * Tests the common grid page, the common list and the subpage, each opened from the page id and
 * item title that name it. The grid is paged, one tile is played, BACK returns to the index page,
 * and a focused item cross-fades the background. The list only takes keys once its first row is
 * focused, and a failed page keeps them blocked. The subpage lists its items, pages its content
 * and starts the screen that an item names, with its page extras.
 */
package com.priterel.dance.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.support.v17.leanback.widget.VerticalGridView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import core.app.manager.AppContext;

/** CommonActivity, CommonListActivity and SubpageActivity, opened from the items that name them. */
public class CommonScreensTest extends ScreenTestBase {

    @Test
    public void commonPagePagesItsGridPlaysItAndBackGoesToTheIndex() throws Exception {
        // startMain runs before each screen is opened, so every screen starts from the app's main
        // entry.
        startMain();
        Activity a = open("2", "更多视频");
        View list = a.findViewById(R.id.activity_common_list);
        // Page 1 holds eight tiles and page 2 three, so eleven tiles are spread over two pages of
        // eight.
        waitUntil("the grid", () -> texts(a.findViewById(R.id.activity_common_page)).contains("1/2"));
        assertEquals(8, titles(list).size());
        // View 602 moves the grid to page 2.
        ok(a, a.findViewById(602));
        waitUntil("page 2", () -> texts(a.findViewById(R.id.activity_common_page)).contains("2/2"));
        assertEquals(Arrays.asList("健身操一", "拉伸放松", "有氧操直播"), titles(list));
        ok(a, "拉伸放松");
        Intent player = started(1).get(0);
        assertEquals(MediaPlayerFullScreenPlayActivity.class.getName(), player.getComponent().getClassName());
        // BACK both starts the index page and finishes this one, instead of only finishing.
        press(a, KeyEvent.KEYCODE_BACK);
        assertEquals(IndexActivity.class.getName(), started(1).get(0).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The player intent is launched on its own; it begins with the chosen tile and then moves
        // on to the one after it on the page.
        FullScreenPlayTest.streamsLast(2000);
        Activity p = launch(player);
        waitUntil("the first video", () -> FullScreenPlayTest.title(p).startsWith("[正在播放"));
        assertEquals("[正在播放:拉伸放松]", FullScreenPlayTest.title(p));
        waitUntil("the next tile's video", () -> FullScreenPlayTest.title(p).equals("[正在播放:有氧操直播]"));
    }

    @Test
    public void focusOnAChangebgItemCrossFadesTheBackground() throws Exception {
        startMain();
        Activity a = open("2", "更多视频");
        waitUntil("the grid", () -> texts(a.findViewById(R.id.activity_common_page)).contains("1/2"));
        // The grid gets 500 ms to settle before 604 is focused; DOWN from there focuses an item
        // whose background is swapped through a TransitionDrawable.
        runFor(500);
        a.findViewById(604).requestFocus();
        press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        ImageView bg = (ImageView) a.findViewById(R.id.activity_common_background);
        waitUntil("the cross-fade", () -> bg.getDrawable() instanceof TransitionDrawable);
    }

    @Test
    public void commonListUnlocksOnItsFirstRowAndCollectOnlySaysLiked() throws Exception {
        startMain();
        Activity a = open("40", "舞蹈列表");
        VerticalGridView grid = (VerticalGridView) a.findViewById(R.id.common_list_grid);
        // The list is only driven once the window has a focus and the first row holds 最炫民族风.
        waitUntil("the first row's focus", () -> a.getWindow().getCurrentFocus() != null && titles(grid.getChildAt(0)).contains("最炫民族风"));
        assertEquals(Arrays.asList("最炫民族风", "小苹果", "荷塘月色", "儿歌串烧", "数鸭子", "给老师点赞"), titles(grid));
        // View 4190 in the sixth row only gives the liked toast; 4101 in the second row plays, and
        // five entries match rows two through six.
        ok(a, grid.getChildAt(5).findViewById(4190));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        ok(a, grid.getChildAt(1).findViewById(4101));
        assertEquals(MediaPlayerFullScreenPlayActivity.class.getName(), started(1).get(0).getComponent().getClassName());
        assertEquals(5, AppContext.getInstance().getPlayList().size());
    }

    @Test
    public void commonListKeepsKeysBlockedWhenItsPageFails() throws Exception {
        startMain();
        // Page 999 fails, so after 1.5 s the grid is still empty, and dispatchKeyEvent returning
        // true shows the centre key is consumed.
        Intent intent = intentOf("40", "舞蹈列表").putExtra("pageId", "999");
        Activity a = launch(intent);
        runFor(1500);
        assertEquals(0, ((VerticalGridView) a.findViewById(R.id.common_list_grid)).getChildCount());
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
    }

    @Test
    public void subpageShowsItsItemsPagesItsContentAndOpensWhatAnItemNames() throws Exception {
        startMain();
        Activity common = open("2", "更多视频");
        // View 605 is only pressed once it exists, and the intent it starts is launched by hand.
        waitUntil("the common page", () -> common.findViewById(605) != null);
        ok(common, common.findViewById(605));
        Intent intent = started(1).get(0);
        assertEquals(SubpageActivity.class.getName(), intent.getComponent().getClassName());
        Activity a = launch(intent);
        View content = a.findViewById(R.id.activity_subpage_videoinfo_rl);
        // The content shows two titles per page and the counter 1/3; view 4012 moves it to page 2.
        waitUntil("the content", () -> texts(a.findViewById(R.id.activity_subpage_rl)).contains("1/3"));
        assertTrue(titles(a.findViewById(R.id.activity_subpage_rl)).containsAll(Arrays.asList("舞蹈列表", "课程画廊", "排行榜", "设置", "帮助")));
        assertEquals(Arrays.asList("街舞律动", "儿歌串烧"), titles(content));
        ok(a, a.findViewById(4012));
        waitUntil("page 2", () -> texts(a.findViewById(R.id.activity_subpage_rl)).contains("2/3"));
        assertEquals(Arrays.asList("数鸭子", "健身操一"), titles(content));
        // View 4004 starts the ranking page with pageId 44 and fromPageId 40.
        ok(a, a.findViewById(4004));
        Intent rank = started(1).get(0);
        assertEquals(TopRankActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals("44", rank.getStringExtra("pageId"));
        assertEquals("40", rank.getStringExtra("fromPageId"));
    }
}
