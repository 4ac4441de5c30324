/*
 * Tests the favourites page against the app's screens: a video is collected from the index page,
 * the page is opened from the index item 我的收藏, and the tests check what it lists, its tab filters,
 * deleting one favourite, clearing all of them, and paging back after a delete. favourites and
 * waitForCounter hold each test back until the page's list has answered, and rows reads the titles
 * it shows. The tests share the user and server state that the index page was readied with, so
 * collecting twice, or clearing from one page while another page is still open, acts on the same
 * favourites.
 */
package com.priterel.dance.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.app.manager.AppContext;
import mo.basis.view.VideoItemView;

public class CollectActivityTest extends ScreenTestBase {
    /** The favourites page from the index page's "我的收藏", once its list has answered. */
    private static CollectActivity favourites(IndexActivity index, String counter) throws Exception {
        // The counter is matched first, and the page then gets a further 300 ms before callers
        // read its rows or press its keys.
        CollectActivity c = (CollectActivity) open(index, "我的收藏");
        waitForCounter(c, counter);
        runFor(300);
        return c;
    }

    /** Waits until the favourites page c has answered its list and its counter (page/pages) says counter. */
    static void waitForCounter(Activity c, String counter) throws InterruptedException {
        // The null check comes first so the cast is only tried once view 807 exists; until both
        // conditions hold, waitUntil keeps polling.
        waitUntil("the favourites", () -> c.findViewById(807) != null
                && counter.equals(((TextView) c.findViewById(807)).getText().toString()));
    }

    /** The titles of the favourites the page shows. */
    private static List<String> rows(Activity c) {
        List<String> out = new ArrayList<>();
        // Only VideoItemView children count as favourites, so any other tagged view in the list is
        // skipped; an empty list gives an empty result.
        for (View v : tagged(c.findViewById(R.id.listLayout))) {
            if (v instanceof VideoItemView) {
                out.add(((VideoItemView) v).getmItemName().getText().toString());
            }
        }
        return out;
    }

    @Test
    public void collectFromTheIndexThenSeeFilterAndDeleteTheFavourite() throws Exception {
        // The second 收藏 on the same video gets the already-collected toast, and the page later
        // lists one row, so collecting again adds no duplicate.
        IndexActivity index = readyIndex();
        ok(index, "收藏");
        toast("该视频您已成功收藏,感谢您的使用！");
        ok(index, "收藏");
        toast("该视频您已收藏过，无需重复收藏！");

        CollectActivity c = favourites(index, "1/1");
        assertEquals(Arrays.asList("最炫民族风"), rows(c));
        // View 804 stays hidden while there is a favourite, and the 1/1 counter holds one row.
        assertEquals(View.GONE, c.findViewById(804).getVisibility());
        // The 潮流舞 tab hides the square-dance favourite, and 广场舞 brings it back.
        ok(c, "潮流舞");
        waitUntil("the filtered list", () -> rows(c).isEmpty());
        ok(c, "广场舞");
        waitUntil("the square-dance list", () -> rows(c).equals(Arrays.asList("最炫民族风")));

        // Pressing centre with the row's item_three focused deletes that favourite; a fresh page
        // still reads 1/1 with no rows, shows 804 and hides the list.
        c.findViewById(R.id.listLayout).findViewById(R.id.item_three).requestFocus();
        press(c, KeyEvent.KEYCODE_DPAD_CENTER);
        toast("已取消收藏");
        waitUntil("the emptied list", () -> rows(c).isEmpty());
        CollectActivity again = favourites(index, "1/1");
        assertEquals(View.VISIBLE, again.findViewById(804).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.listLayout).getVisibility());
    }

    @Test
    public void okOnAFavouritePlaysItAloneAfterTheHomeVideoPlayedItsList() throws Exception {
        IndexActivity index = readyIndex();
        // Centre on the index page plays the home video's list of three, and that start is taken
        // here so the later started(1) checks the favourite's press.
        press(index, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(3, AppContext.getInstance().getPlayList().size());
        started(1);
        ok(index, "收藏");
        toast("该视频您已成功收藏,感谢您的使用！");
        CollectActivity c = favourites(index, "1/1");
        press(c, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent player = started(1).get(0);
        assertEquals(MediaPlayerFullScreenPlayActivity.class.getName(), player.getComponent().getClassName());
        // Playing a favourite replaces the three-entry play list with that single video.
        assertEquals("最炫民族风", AppContext.getInstance().getPlayList().get(0).getTitle());
        assertEquals(1, AppContext.getInstance().getPlayList().size());
    }

    @Test
    public void aNewUserSeesTheEmptyViewAndClearDoesNothing() throws Exception {
        CollectActivity c = favourites(readyIndex(), "1/1");
        assertEquals(View.VISIBLE, c.findViewById(804).getVisibility());
        // With no favourites, 清空 shows no toast at all, even after 500 ms.
        ok(c, "清空");
        runFor(500);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatIsNoLongerAFavouriteCannotBeDeletedOrCleared() throws Exception {
        IndexActivity index = readyIndex();
        ok(index, "收藏");
        toast("该视频您已成功收藏,感谢您的使用！");
        // Two pages are opened on the same favourite; after other clears it, stale still lists the
        // row, and both delete and clear from stale get the failure toast and keep it.
        CollectActivity stale = favourites(index, "1/1");
        CollectActivity other = favourites(index, "1/1");
        ok(other, "清空");
        toast("已清空收藏");
        assertEquals(View.VISIBLE, other.findViewById(804).getVisibility());

        stale.findViewById(R.id.listLayout).findViewById(R.id.item_three).requestFocus();
        press(stale, KeyEvent.KEYCODE_DPAD_CENTER);
        toast("取消收藏失败");
        ok(stale, "清空");
        toast("取消收藏失败");
        assertEquals(Arrays.asList("最炫民族风"), rows(stale));
    }

    @Test
    public void deletingTheOnlyFavouriteOfTheLastPageShowsThePageBefore() throws Exception {
        IndexActivity index = readyIndex();
        // Six favourites are posted straight to the server under the user's URL-encoded id; 1/2
        // and the five rows at the end mean five per page, so page 2 holds only the sixth.
        for (String id : new String[]{"101", "102", "103", "104", "105", "106"}) {
            serverPost("/ott_userdo.jsp?action=collect&videoid=" + id + "&userid="
                    + URLEncoder.encode(AppContext.getInstance().getUser().getUserId(), "UTF-8"));
        }
        CollectActivity c = favourites(index, "1/2");
        // View 806 moves to the next page.
        ok(c, c.findViewById(806));
        waitForCounter(c, "2/2");
        assertEquals(Arrays.asList("肚皮舞基础"), rows(c));
        c.findViewById(R.id.listLayout).findViewById(R.id.item_three).requestFocus();
        press(c, KeyEvent.KEYCODE_DPAD_CENTER);
        toast("已取消收藏");
        // Deleting page 2's only favourite leaves five, one page, so the page steps back to 1/1
        // and shows page 1.
        waitForCounter(c, "1/1");
        assertEquals(Arrays.asList("最炫民族风", "小苹果", "荷塘月色", "爵士入门", "街舞律动"), rows(c));
    }
}
