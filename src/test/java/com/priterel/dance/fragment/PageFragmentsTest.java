/*
 * Robolectric tests of the fragments shown under the index page's menus. Each test reaches a menu
 * with menu or along, which press D-pad keys until focusId reports the wanted menu id, then checks
 * with shownAs that the expected fragment class and pageId argument are shown. The tests then wait
 * for the fragment's views, press keys inside it and check what is visible, where focus lands, the
 * intents started with their pageId and fromPageId extras, and the shared play list in AppContext.
 * Some tests cut the server off with withoutServer to see how a page shows failure.
 */
package com.priterel.dance.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.priterel.dance.AppTestBase;
import com.priterel.dance.R;
import com.priterel.dance.activity.OttPayActivity;
import com.priterel.dance.tv.IndexActivity;
import com.priterel.dance.tv.MediaPlayerFullScreenPlayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.app.bean.VideoItem;
import core.app.manager.AppContext;
import mo.basis.view.FocusImageViewLayout;

/** The page fragments that the index page's menus name, each reached from its menu. */
public class PageFragmentsTest extends AppTestBase {
    /**
     * Short names for the D-pad key codes the tests pass to press.
     */
    private static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
            UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, OK = KeyEvent.KEYCODE_DPAD_CENTER;

    /** The index page with focus moved up to the first menu, then along the menus (key) to menu id. */
    private static IndexActivity menu(int key, int id) throws Exception {
        return menu(readyIndex(), key, id);
    }

    private static IndexActivity menu(IndexActivity a, int key, int id) throws Exception {
        press(a, UP);
        along(a, key, id);
        return a;
    }

    /** Focus moved along the menus (key), from the menu it is on, to menu id. */
    private static void along(IndexActivity a, int key, int id) throws Exception {
        // Capped at 40 presses so a menu that is never reached ends in the assert below instead of
        // an endless loop.
        for (int i = 0; i < 40 && focusId(a) != id; i++) {
            press(a, key); // a fragment that is still loading swallows keys: press again
        }
        assertEquals(id, focusId(a));
    }

    /** The picture that the tile id under root shows; null until it shows one. */
    private static Bitmap picture(View root, int id) {
        // The tile must be a FocusImageViewLayout or the cast fails; a drawable that is not a
        // BitmapDrawable yields null.
        Drawable d = ((FocusImageViewLayout) root.findViewById(id)).getContentImageView().getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private static <T extends Fragment> T shownAs(IndexActivity a, Class<T> cls, String pageId) {
        Fragment f = shown(a);
        // Both the fragment class and its pageId argument must match, e.g. menu 16 shows
        // SquareDanceFragment with pageId 90.
        assertEquals(cls, f.getClass());
        assertEquals(pageId, f.getArguments().getString("pageId"));
        return cls.cast(f);
    }

    private static List<Integer> visible(View root, int... ids) {
        List<Integer> out = new ArrayList<>();
        for (int id : ids) {
            // Ids with no view under root, or whose view is not VISIBLE, are left out; the rest
            // keep the order given, so a result of [9102] means only that one is shown.
            if (root.findViewById(id) != null && root.findViewById(id).getVisibility() == View.VISIBLE) {
                out.add(id);
            }
        }
        return out;
    }

    private static List<String> titles(List<VideoItem> videos) {
        List<String> out = new ArrayList<>();
        for (VideoItem v : videos) {
            out.add(v.getTitle());
        }
        return out;
    }

    private static void assertOpens(String cls, String pageId, String fromPageId) throws Exception {
        // Reads the started intent and checks its target class and both page extras.
        Intent next = started(1).get(0);
        assertEquals(cls, next.getComponent().getClassName());
        assertEquals(pageId, next.getStringExtra("pageId"));
        assertEquals(fromPageId, next.getStringExtra("fromPageId"));
    }

    @Test
    public void squareDanceFlipsItsShowcaseAndOkOpensTheItem() throws Exception {
        IndexActivity a = menu(RIGHT, 16);
        View root = shownAs(a, SquareDanceFragment.class, "90").getView();
        // All three showcase views are visible first; the waits after expect them to take turns,
        // 9102 alone and then 9103 alone.
        waitUntil("the showcase", () -> visible(root, 9101, 9102, 9103).size() == 3);
        assertEquals(View.VISIBLE, root.findViewById(9001).getVisibility()); // the coach
        waitUntil("the first flip", () -> visible(root, 9101, 9102, 9103).equals(Arrays.asList(9102)));
        waitUntil("the next flip", () -> visible(root, 9101, 9102, 9103).equals(Arrays.asList(9103)));
        // DOWN enters the page and RIGHT reaches tile 9002, whose OK opens the type-1 grid with
        // this page as fromPageId.
        press(a, DOWN, RIGHT);
        assertEquals(9002, focusId(a));
        press(a, OK);
        Intent next = started(1).get(0);
        assertEquals("com.priterel.dance.activity.TypeAllActivity", next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("type"));
        assertEquals("90", next.getStringExtra("fromPageId"));
    }

    @Test
    public void trendDanceFlipsItsShowcaseAndOkOpensTheItem() throws Exception {
        IndexActivity a = menu(RIGHT, 17);
        View root = shownAs(a, TrendDanceFragment.class, "92").getView();
        waitUntil("the showcase", () -> visible(root, 9301, 9302).size() == 2);
        waitUntil("the flip", () -> visible(root, 9301, 9302).equals(Arrays.asList(9302)));
        press(a, DOWN);
        assertEquals(9302, focusId(a));
        // LEFT lands on 9201, and OK there opens CommonActivity with pageId 6.
        press(a, LEFT, OK);
        assertEquals(9201, focusId(a));
        assertOpens("com.priterel.dance.tv.CommonActivity", "6", "92");
    }

    @Test
    public void hotBellyGridSpansThreeAndTwoColumnsBackScrollsToTheTopAndOkPlays() throws Exception {
        IndexActivity a = menu(RIGHT, 18);
        View root = shownAs(a, HotBellyFragment.class, "94").getView();
        RecyclerView grid = (RecyclerView) root.findViewById(R.id.recommend_list);
        waitUntil("the grid", () -> grid.getChildCount() > 2);
        List<Integer> spans = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            spans.add(((GridLayoutManager.LayoutParams) grid.getChildAt(i).getLayoutParams()).getSpanSize());
        }
        // The grid's first three items take 3, 2 and 1 spans of the GridLayoutManager.
        assertEquals(Arrays.asList(3, 2, 1), spans);
        assertTrue(titles(grid).containsAll(Arrays.asList("最炫民族风", "小苹果", "荷塘月色")));
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        press(a, DOWN);
        // DOWN moves focus from the menu into the grid, whose ids start at 9400.
        assertTrue(focusId(a) >= 9400);
        // down the grid, as the D-pad moves focus there (Robolectric has no focus navigation of its own)
        layout.findViewByPosition(layout.findLastVisibleItemPosition()).requestFocus();
        waitUntil("the grid to scroll", () -> layout.findFirstCompletelyVisibleItemPosition() != 0);
        press(a, KeyEvent.KEYCODE_BACK);
        // BACK inside a scrolled grid must scroll back to the top and focus 9400, without any
        // toast and without finishing the page.
        waitUntil("the top of the grid", () -> layout.findFirstCompletelyVisibleItemPosition() == 0 && focusId(a) == 9400);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        press(a, OK);
        // OK on 9400 opens the full-screen player with pageId 7 from page 94.
        assertOpens(MediaPlayerFullScreenPlayActivity.class.getName(), "7", "94");
    }

    @Test
    public void fitnessPlusShowsTheUsersStatsAndHidesThemOnAnError() throws Exception {
        IndexActivity a = readyIndex();
        // The user id is URL-encoded for the query; the post records 125 seconds of clip 103 for
        // that user before the tab opens.
        String user = URLEncoder.encode(AppContext.getInstance().getUser().getUserId(), "UTF-8");
        serverPost("/fitnessNEW/ott_userlog.jsp?userid=" + user + "&filename=103&flowId=-1&playTimes=125"); // a video watched
        menu(a, RIGHT, 19);
        View root = shownAs(a, FitnessPlusFragment.class, "95").getView();
        int[] labels = {R.id.lesson_text, R.id.day_text, R.id.heat_text, R.id.time_text};
        // Clip 103 is 荷塘月色, so the lesson label shows it once the stats arrive.
        waitUntil("the stats", () -> "荷塘月色".equals(((TextView) root.findViewById(R.id.lesson_text)).getText().toString()));
        List<String> shown = new ArrayList<>();
        for (int id : labels) {
            shown.add(((TextView) root.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList("荷塘月色", "0", "12", "3"), shown); // 125 s: 12 kcal, 3 minutes rounded up
        // All four labels must be visible while the request succeeds.
        assertEquals(4, visible(root, labels).size());

        withoutServer(() -> {
            press(a, LEFT, RIGHT); // back on the tab, it asks again; no server: errorCode -1
            assertEquals(19, focusId(a));
            waitUntil("the stats to hide", () -> visible(root, labels).isEmpty());
        });
    }

    @Test
    public void freeExperiencePagesItsListAndStopsAtTheFirstAndLastPage() throws Exception {
        IndexActivity a = menu(LEFT, 21);
        View root = shownAs(a, FreeExperienceFragment.class, "98").getView();
        TextView index = (TextView) root.findViewById(9801);
        View list = root.findViewById(R.id.video_wrapper);
        // Eleven titles in pages of four give three pages of 4, 4 and 3, as the checks below show.
        waitUntil("page 1", () -> "1/3".equals(index.getText().toString()));
        assertEquals(Arrays.asList("最炫民族风", "小苹果", "荷塘月色", "爵士入门"), titles(list));
        // Two DOWNs reach 9804, which turns to the next page on OK.
        press(a, DOWN, DOWN);
        assertEquals(9804, focusId(a));
        press(a, OK);
        waitUntil("page 2", () -> "2/3".equals(index.getText().toString()));
        assertEquals(Arrays.asList("街舞律动", "肚皮舞基础", "儿歌串烧", "数鸭子"), titles(list));
        press(a, OK);
        waitUntil("page 3", () -> "3/3".equals(index.getText().toString()));
        // OK on the last page is ignored: after half a second the index still reads 3/3 and the
        // last three titles stay.
        press(a, OK);
        runFor(500);
        assertEquals("3/3", index.getText().toString());
        assertEquals(Arrays.asList("健身操一", "拉伸放松", "有氧操直播"), titles(list));

        // Three LEFTs move focus to 9803, which turns back a page.
        press(a, LEFT, LEFT, LEFT);
        assertEquals(9803, focusId(a));
        press(a, OK);
        waitUntil("page 2 again", () -> "2/3".equals(index.getText().toString()));
        press(a, OK);
        waitUntil("page 1 again", () -> "1/3".equals(index.getText().toString()));
        // OK on page 1 is ignored in the same way.
        press(a, OK);
        runFor(500);
        assertEquals("1/3", index.getText().toString());
        assertEquals(Arrays.asList("最炫民族风", "小苹果", "荷塘月色", "爵士入门"), titles(list));
    }

    @Test
    public void freeExperienceOrderButtonOpensThePayPageAndPlayPlaysThePageShown() throws Exception {
        IndexActivity a = menu(LEFT, 21);
        TextView index = (TextView) shownAs(a, FreeExperienceFragment.class, "98").getView().findViewById(9801);
        waitUntil("page 1", () -> "1/3".equals(index.getText().toString()));
        press(a, DOWN, DOWN, OK);
        waitUntil("page 2", () -> "2/3".equals(index.getText().toString()));
        press(a, LEFT);
        assertEquals(9802, focusId(a));
        // The order button 9802 opens the pay page while page 2 stays shown.
        press(a, OK);
        assertEquals(OttPayActivity.class.getName(), started(1).get(0).getComponent().getClassName());
        press(a, LEFT);
        assertEquals(9805, focusId(a));
        // Play 9805 opens the full-screen player and puts the page shown, page 2, in the shared
        // play list.
        press(a, OK);
        assertOpens(MediaPlayerFullScreenPlayActivity.class.getName(), "7", "98");
        assertEquals(Arrays.asList("街舞律动", "肚皮舞基础", "儿歌串烧", "数鸭子"), titles(AppContext.getInstance().getPlayList()));
    }

    @Test
    public void customizeTileOpensTheOverlayWhoseVideoPlaysAndBackClosesIt() throws Exception {
        IndexActivity a = readyIndex();
        press(a, OK); // the home video plays the home list first
        started(1);
        menu(a, LEFT, 20);
        shownAs(a, CustomizeFragment.class, "96");
        press(a, DOWN, LEFT);
        assertEquals(9601, focusId(a));
        press(a, OK);
        // The overlay is open once focus rests on its first list item, 小苹果.
        waitUntil("the overlay's list", () -> a.getWindow().getCurrentFocus() instanceof TextView
                && "小苹果".equals(((TextView) a.getWindow().getCurrentFocus()).getText().toString()));
        View overlay = a.findViewById(R.id.customize_sub_layout);
        // The overlay's texts come in this order: a title, a play count, a tab-indented line, then
        // its five clips.
        assertEquals(Arrays.asList("潮流课程", "播放次数:2580", "\t跟着老师，每天二十分钟",
                "小苹果", "爵士入门", "街舞律动", "肚皮舞基础", "拉伸放松"), texts(overlay));
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) overlay.findViewById(R.id.list_view_customize)).getLayoutManager()).getSpanCount());
        press(a, OK);
        assertOpens(MediaPlayerFullScreenPlayActivity.class.getName(), "7", "97");
        // OK on 小苹果 puts only that clip in AppContext's play list, while the index page's own
        // videoList keeps the home list.
        assertEquals(Arrays.asList("小苹果"), titles(AppContext.getInstance().getPlayList()));
        assertEquals(Arrays.asList("最炫民族风", "荷塘月色", "爵士入门"), titles(a.videoList));

        press(a, KeyEvent.KEYCODE_BACK);
        // BACK removes the overlay's view, returns focus to tile 9601 and neither warns nor closes
        // the page.
        assertNull(a.findViewById(R.id.customize_sub_layout));
        assertEquals(9601, focusId(a));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aTileShowsThePictureThatAPageLeftBehindShowedToo() throws Exception {
        IndexActivity a = menu(RIGHT, 16);
        View square = shownAs(a, SquareDanceFragment.class, "90").getView();
        waitUntil("the tile's picture", () -> picture(square, 9002) != null);
        along(a, RIGHT, 20); // at 肚皮舞 the 广场秀 page lets its view go; 私人定制's tile shows the same picture, same size
        View customize = shownAs(a, CustomizeFragment.class, "96").getView();
        waitUntil("the tile's picture", () -> picture(customize, 9602) != null);
        // The tile shown after the square dance page released its view must still hold a bitmap
        // that is not recycled.
        assertFalse(picture(customize, 9602).isRecycled());
    }

    @Test
    public void aPageBuiltWhileTheServerIsDownShowsOnceItIsBuiltAgain() throws Exception {
        IndexActivity a = menu(RIGHT, 12);
        withoutServer(() -> {
            along(a, RIGHT, 13); // 广场秀's page is built next to 少儿舞: its layout fails
            runFor(1000);
        });
        along(a, LEFT, 11); // its view goes
        along(a, RIGHT, 16); // and is built again
        View root = shownAs(a, SquareDanceFragment.class, "90").getView();
        // Rebuilt with the server back, the page shows its coach view 9001 and takes focus on
        // DOWN.
        waitUntil("the coach", () -> visible(root, 9001).size() == 1);
        press(a, DOWN);
        assertTrue(focusId(a) > 9000);
    }
}
