/*
 * Robolectric tests of the type grid page: which served videos a type shows, the intent a cell
 * starts for a VIP and for a non-VIP user, how DPAD_DOWN behaves on the last row, and the page's
 * entry in BaseActivity's list of live pages.
 */
package com.priterel.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.priterel.dance.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class TypeAllActivityTest extends PagesTestBase {

    @Test
    public void theGridShowsTheTypesVideosAndACellPlaysIt() throws Exception {
        startApp(true);
        TypeAllActivity a = all("1");
        cell(a, "数鸭子");
        assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("广场舞", "最炫民族风", "小苹果", "荷塘月色", "儿歌串烧", "数鸭子")));
        // A served title of another type must not appear in the grid of type 1.
        assertFalse(texts(a.getWindow().getDecorView()).contains("爵士入门"));
        cell(a, "小苹果").performClick();
        Intent play = started(1).get(0);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The cell hands its id, title and stream address to VideoPlayActivity as the vid, title
        // and playpath extras.
        assertEquals("102", play.getStringExtra("vid"));
        assertEquals("小苹果", play.getStringExtra("title"));
        assertEquals("http://video.stream.example/102.mp4", play.getStringExtra("playpath"));
    }

    @Test
    public void aNonVipUserGetsThePayPageAndTheGridStays() throws Exception {
        startApp(false);
        TypeAllActivity a = all("7");
        assertTrue(texts(a.getWindow().getDecorView()).contains("其他"));
        cell(a, "拉伸放松").performClick();
        assertEquals(OttPayActivity.class.getName(), started(1).get(0).getComponent().getClassName());
        // Unlike the topic and player pages, this page stays open behind the pay page.
        assertFalse(a.isFinishing());
    }

    @Test
    public void theGridHoldsOnlyTheServedVideosAndDownFromTheLastRowStaysOnIt() throws Exception {
        startApp(true);
        TypeAllActivity a = all("1");
        cell(a, "数鸭子").requestFocus();
        int[] downs = new int[12];
        Arrays.fill(downs, KeyEvent.KEYCODE_DPAD_DOWN);
        // Twelve DOWN presses are far more than five cells can use, so focus has to stop on the
        // last cell instead of leaving the grid.
        press(a, downs);
        assertEquals(Arrays.asList("最炫民族风", "小苹果", "荷塘月色", "儿歌串烧", "数鸭子"), texts(a.recyclerView));
        View focus = a.getWindow().getCurrentFocus();
        // The focused view sits inside the cell; its parent holds the ati_tv label naming the
        // cell.
        assertEquals("数鸭子", ((TextView) ((View) focus.getParent()).findViewById(R.id.ati_tv)).getText().toString());
    }

    @Test
    public void theClosedPageLeavesTheListOfLivePages() throws Exception {
        // setup() runs the page through create, start and resume; by then it must be in the
        // live-page list, and destroy must take it out.
        ActivityController<TypeAllActivity> c = Robolectric.buildActivity(TypeAllActivity.class, page("TypeAllActivity", "type", "1")).setup();
        assertTrue(BaseActivity.getInstance().activities.contains(c.get()));
        c.pause().stop().destroy();
        assertFalse(BaseActivity.getInstance().activities.contains(c.get()));
    }
}
