/*
 * Tests the fitness-plan index and its course pages. fitness records a play for each given video
 * id through ActionDispatcher, waits for every reply, and then opens 健身计划 from the index page, so
 * the courses reflect those plays. tiles reads each tile's UiItem as "title status" and checks
 * that the tile shows both texts. The tests cover paging and its edge toasts, the level tabs, the
 * extras a course page is opened with, lesson states, the schedule button for a new user, and a
 * course with no lessons.
 */
package com.priterel.dance.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.basis.util.ActionDispatcher;
import core.app.bean.UiItem;
import core.app.manager.AppContext;

public class FitnessPlusTest extends ScreenTestBase {
    /** The user plays the videos ids (the player's play record), then opens 健身计划 from the index page. */
    private static FitnessPlusIndex fitness(String... ids) throws Exception {
        IndexActivity index = readyIndex();
        // Each reply increments the counter, and the wait ends only when it equals the number of
        // ids; with no ids it ends at once.
        AtomicInteger recorded = new AtomicInteger();
        for (String id : ids) {
            ActionDispatcher.recordPlay(1, id, 1, -1, "2026-01-01 10:00:00", 60, json -> recorded.incrementAndGet());
        }
        waitUntil("the play records", () -> recorded.get() == ids.length);
        FitnessPlusIndex f = (FitnessPlusIndex) open(index, "健身计划");
        // Courses count as ready only when the list has tiles and the focused view is a direct
        // child of the list.
        waitUntil("the courses", () -> !tiles(f, R.id.recyclerView).isEmpty() && f.getWindow().getCurrentFocus() != null
                && f.getWindow().getCurrentFocus().getParent() == f.findViewById(R.id.recyclerView));
        return f;
    }

    /** "title status" of each tile (course or lesson) of the list. */
    private static List<String> tiles(android.app.Activity a, int list) {
        List<String> out = new ArrayList<>();
        RecyclerView r = (RecyclerView) a.findViewById(list);
        // A missing list gives an empty result, and each tile's UiItem is read from AppContext's
        // tagKey.
        for (int i = 0; r != null && i < r.getChildCount(); i++) {
            UiItem item = (UiItem) r.getChildAt(i).getTag(AppContext.getInstance().tagKey);
            assertTrue(texts(r.getChildAt(i)).containsAll(Arrays.asList(item.getTitle(), item.getStatus())));
            out.add(item.getTitle() + " " + item.getStatus());
        }
        return out;
    }

    private static String counter(FitnessPlusIndex f) {
        return ((TextView) f.findViewById(R.id.fitness_page_no)).getText().toString();
    }

    private static FitnessPlusSubPage course(FitnessPlusIndex f, String title) throws Exception {
        // Waiting for seven lessons covers the seven-lesson courses used in these tests.
        ok(f, title);
        FitnessPlusSubPage s = (FitnessPlusSubPage) followStarted();
        waitUntil("the lessons", () -> tiles(s, R.id.ry_fs_recycler).size() == 7);
        return s;
    }

    @Test
    public void tabsPagesOfFourAndACourseWithItsLessons() throws Exception {
        FitnessPlusIndex f = fitness("101", "102", "103", "104", "105", "106", "107");
        // Four tiles on page 1 and one on page 2 give 1/2, so courses are paged four at a time.
        assertEquals("1/2", counter(f));
        assertEquals(Arrays.asList("燃脂入门 done", "塑形基础 4", "有氧热身 6", "柔韧拉伸 5"), tiles(f, R.id.recyclerView));
        ok(f, "上一页");
        toast("当前已经是第一页了");
        ok(f, "下一页");
        waitUntil("page 2", () -> tiles(f, R.id.recyclerView).equals(Arrays.asList("核心进阶 locked")));
        assertEquals("2/2", counter(f));
        ok(f, "下一页");
        toast("当前已经是最后一页了");
        // The 中级 tab shows its single course at 1/1, and 初级 restores the four.
        ok(f, "中级");
        waitUntil("the intermediate tab", () -> tiles(f, R.id.recyclerView).equals(Arrays.asList("中级燃脂 4")));
        assertEquals("1/1", counter(f));
        ok(f, "初级");
        waitUntil("the beginner tab", () -> tiles(f, R.id.recyclerView).size() == 4);

        // The done course opens its sub page with pageId 31, fromPageId 21, playedCount 7 (the
        // seven recorded plays), today's yyyy-MM-dd date and firstSubPage set.
        ok(f, "燃脂入门");
        Intent done = started(1).get(0);
        assertEquals(FitnessPlusSubPage.class.getName(), done.getComponent().getClassName());
        assertEquals("31", done.getStringExtra("pageId"));
        assertEquals("21", done.getStringExtra("fromPageId"));
        assertEquals(7, done.getIntExtra("playedCount", -1));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), done.getStringExtra("data"));
        assertTrue(done.getBooleanExtra("firstSubPage", false));

        FitnessPlusSubPage s = course(f, "塑形基础");
        // Three lessons are done, one is being watched and three are locked, and the progress
        // image is shown.
        assertEquals(Arrays.asList("爵士入门 done", "街舞律动 done", "肚皮舞基础 done", "儿歌串烧 watching",
                "数鸭子 locked", "健身操一 locked", "拉伸放松 locked"), tiles(s, R.id.ry_fs_recycler));
        assertEquals(View.VISIBLE, s.findViewById(R.id.image_ff_sub_progress).getVisibility());
        // OK on the lesson being watched plays it, and it heads the play list.
        ok(s, "儿歌串烧");
        Intent player = started(1).get(0);
        assertEquals(MediaPlayerFullScreenPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("儿歌串烧", AppContext.getInstance().getPlayList().get(0).getTitle());
    }

    @Test
    public void aNewUsersLessonsAreLockedUntilTheScheduleDayIsPicked() throws Exception {
        FitnessPlusIndex f = fitness();
        // With no plays, each course shows 0 and each lesson is locked, and the schedule view
        // starts out focused.
        assertEquals(Arrays.asList("燃脂入门 0", "塑形基础 0", "有氧热身 0", "柔韧拉伸 0"), tiles(f, R.id.recyclerView));
        FitnessPlusSubPage s = course(f, "燃脂入门");
        assertTrue(tiles(s, R.id.ry_fs_recycler).stream().allMatch(t -> t.endsWith(" locked")));
        View schedule = s.findViewById(R.id.image_ff_sub_progress);
        assertEquals(schedule, s.getWindow().getCurrentFocus());
        // Clicking the schedule view unlocks the first lesson, which then reads "first".
        schedule.performClick();
        waitUntil("the first lesson", () -> tiles(s, R.id.ry_fs_recycler).get(0).equals("最炫民族风 first"));
    }

    @Test
    public void aCourseWithoutLessonsStopsItsSpinner() throws Exception {
        FitnessPlusIndex f = fitness();
        // The page-2 course has no lessons, so its sub page only hides the spinner and lists
        // nothing.
        ok(f, "下一页");
        waitUntil("page 2", () -> item(f, "核心进阶") != null);
        ok(f, "核心进阶");
        FitnessPlusSubPage s = (FitnessPlusSubPage) followStarted();
        waitUntil("the lessons to have loaded", () -> s.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(Arrays.asList(), tiles(s, R.id.ry_fs_recycler));
    }
}
