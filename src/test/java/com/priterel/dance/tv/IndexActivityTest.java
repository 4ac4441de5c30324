package com.priterel.dance.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priterel.dance.AppTestBase;
import com.priterel.dance.activity.OttPayActivity;
import com.priterel.dance.fragment.CommonFragment;
import com.priterel.dance.fragment.FreeExperienceFragment;
import com.priterel.dance.fragment.MainPageFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.app.manager.AppContext;
import mo.basis.view.MenuView;

public class IndexActivityTest extends AppTestBase {
    private static void assertShown(IndexActivity a, Class<?> cls, String pageId, String title) {
        Fragment f = shown(a);
        assertEquals(cls, f.getClass());
        assertEquals(pageId, f.getArguments().getString("pageId"));
        assertTrue(titles(f.getView()).contains(title));
    }

    @Test
    public void showsTheMenusTheListAndTheFirstFragment() throws Exception {
        IndexActivity a = readyIndex();
        List<String> menus = new ArrayList<>();
        ViewGroup page = (ViewGroup) a.findViewById(R.id.page_layout);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof MenuView) {
                menus.addAll(titles(page.getChildAt(i)));
            }
        }
        assertEquals(Arrays.asList("首页", "广场舞", "少儿舞", "广场秀", "潮流舞", "肚皮舞", "健身+", "私人定制", "免费体验"), menus);
        assertEquals(Arrays.asList("最炫民族风", "荷塘月色", "爵士入门"), texts(a.findViewById(R.id.video_layout)));
        assertShown(a, MainPageFragment.class, "2", "热门专题");
    }

    @Test
    public void focusOnAMenuShowsItsFragmentAndLeftAtTheFirstWrapsToTheLast() throws Exception {
        IndexActivity a = readyIndex();
        press(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(11, focusId(a));
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(12, focusId(a));
        assertShown(a, CommonFragment.class, "3", "城市风采");
        press(a, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(21, focusId(a));
        assertShown(a, FreeExperienceFragment.class, "98", "全部播放");
    }

    @Test
    public void okOnAnHrefItemStartsItsActivityWithItsExtras() throws Exception {
        IndexActivity a = readyIndex();
        press(a, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(303, focusId(a));
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent next = started(1).get(0);
        assertEquals("com.priterel.dance.tv.DetailActivity", next.getComponent().getClassName());
        assertEquals("10", next.getStringExtra("pageId"));
        assertEquals("3", next.getStringExtra("fromPageId"));
        assertEquals("courseId=102", next.getStringExtra("actionData"));
        assertEquals("102", next.getStringExtra("courseId"));
    }

    @Test
    public void okOnTheVideoTilePlaysTheListAndOnAnOrderItemOpensThePayPage() throws Exception {
        IndexActivity a = readyIndex();
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent player = started(1).get(0);
        assertEquals(MediaPlayerFullScreenPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(3, AppContext.getInstance().getPlayList().size());
        press(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(206, focusId(a));
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent pay = started(1).get(0);
        assertEquals(OttPayActivity.class.getName(), pay.getComponent().getClassName());
        assertFalse(pay.getBooleanExtra("isPlayer", true));
    }

    @Test
    public void showcaseFlipsAfterFiveSecondsAndOkOnALabelPlaysItsVideo() throws Exception {
        IndexActivity a = readyIndex();
        waitUntil("the showcase labels", () -> texts(a.findViewById(R.id.sand_layout)).size() == 5);
        List<String> labels = texts(a.findViewById(R.id.sand_layout));
        runFor(2000);
        assertEquals(labels, texts(a.findViewById(R.id.sand_layout)));
        runFor(4000);
        assertNotEquals(labels, texts(a.findViewById(R.id.sand_layout)));
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        View label = a.getWindow().getCurrentFocus();
        assertTrue(label instanceof TextView);
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent player = started(1).get(0);
        assertEquals(MediaPlayerFullScreenPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("7", player.getStringExtra("pageId"));
        assertEquals("2", player.getStringExtra("fromPageId"));
        assertEquals(((TextView) label).getText().toString(), AppContext.getInstance().getPlayList().get(0).getTitle());
        assertEquals(1, AppContext.getInstance().getPlayList().size());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        IndexActivity a = readyIndex();
        press(a, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        runFor(2200);
        press(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.isFinishing());
        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void layoutErrorLeavesNoPageAndNoCrash() throws Exception {
        IndexActivity a = openIndex("999");
        waitUntil("the layout error", () -> ShadowLog.getLogs().stream()
                .anyMatch(l -> l.tag.startsWith(IndexActivity.class.getName()) && "errorCode=1".equals(l.msg)));
        runFor(500);
        assertEquals(Arrays.asList(), titles(a.getWindow().getDecorView()));
        assertNull(((ViewPager) a.findViewById(R.id.view_pager)).getAdapter());
        assertFalse(a.isFinishing());
    }
}
