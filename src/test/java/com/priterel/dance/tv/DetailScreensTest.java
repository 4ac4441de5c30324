/*
 * Tests the course detail page and the actor page it opens. Each page shows a count card whose dot
 * image praises the course or sends the actor flowers; the count rises by one the first time, and
 * a second press only gives a toast. The tests also check a course page whose layout fails, and
 * pressing on a course or singer the server does not know, which leaves the count as it was.
 */
package com.priterel.dance.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import mo.basis.view.WithTextImageView;

/** DetailActivity (a course) and SingerDetailActivity (its actor), opened from the items that name them. */
public class DetailScreensTest extends ScreenTestBase {

    private static String count(WithTextImageView card) {
        // A missing card reads as "", so waits can poll before the card exists without failing on
        // null.
        return card == null ? "" : card.getmTextView().getText().toString();
    }

    @Test
    public void courseDetailShowsTheCardsPraisesOnceAndOpensTheActor() throws Exception {
        startMain();
        Activity a = open("3", "课程详情");
        // The course counts as loaded once the header reads 1/1 and actor card 1002 shows the
        // actor's name.
        waitUntil("the course", () -> texts(a.findViewById(R.id.headerLayout)).contains("1/1")
                && count(a.findViewById(1002)).equals("王老师"));
        WithTextImageView album = a.findViewById(1001);
        WithTextImageView actor = a.findViewById(1002);
        assertEquals(Arrays.asList("最炫民族风", "小苹果", "荷塘月色", "拉伸放松"), titles(a.findViewById(R.id.listLayout)));
        // The count starts from whatever the card shows, so 12 must become 13; the second press
        // gets the toast, and after 500 ms the card still reads 13.
        int praises = Integer.parseInt(count(album));
        ok(a, album.getDotImage());
        waitUntil("the praise", () -> count(album).equals(String.valueOf(praises + 1)));
        ok(a, album.getDotImage());
        assertEquals("您已经赞过啦", ShadowToast.getTextOfLatestToast());
        runFor(500);
        assertEquals(String.valueOf(praises + 1), count(album));
        // The actor card starts the actor page with pageId 11 and actionData actorId=1.
        ok(a, actor);
        Intent singer = started(1).get(0);
        assertEquals(SingerDetailActivity.class.getName(), singer.getComponent().getClassName());
        assertEquals("11", singer.getStringExtra("pageId"));
        assertEquals("actorId=1", singer.getStringExtra("actionData"));
    }

    @Test
    public void courseDetailOfAPageThatFailsShowsNoCards() throws Exception {
        startMain();
        Activity a = launch(intentOf("3", "课程详情").putExtra("pageId", "999"));
        // Page 999 fails; the test waits for errorCode=1 logged under a DetailActivity tag, then
        // finds no titles while the page stays open.
        waitUntil("the layout error", () -> ShadowLog.getLogs().stream()
                .anyMatch(l -> l.tag.startsWith(DetailActivity.class.getName()) && "errorCode=1".equals(l.msg)));
        assertEquals(Arrays.asList(), titles(a.getWindow().getDecorView()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void actorPageSendsFlowersOnceAndARecommendedTileSwitchesTheActor() throws Exception {
        startMain();
        Activity detail = open("3", "课程详情");
        waitUntil("the course", () -> count((WithTextImageView) detail.findViewById(1002)).equals("王老师"));
        ok(detail, detail.findViewById(1002));
        Activity a = followStarted();
        waitUntil("the actor's videos", () -> texts(a.findViewById(R.id.top_layout)).contains("1/1"));
        WithTextImageView header = a.findViewById(1101);
        assertEquals(Arrays.asList("最炫民族风", "小苹果", "荷塘月色", "拉伸放松"), titles(a.findViewById(R.id.singer_video_layout)));
        // The flowers work like the praise: one more on the first press, then the toast.
        int flowers = Integer.parseInt(count(header));
        ok(a, header.getDotImage());
        waitUntil("the flowers", () -> count(header).equals(String.valueOf(flowers + 1)));
        ok(a, header.getDotImage());
        assertEquals("您已经送过花啦", ShadowToast.getTextOfLatestToast());
        // View 1102 switches the page to the next actor's three videos, with counter 1107 at 1/1.
        ok(a, a.findViewById(1102));
        waitUntil("the next actor's videos", () -> titles(a.findViewById(R.id.singer_video_layout))
                .equals(Arrays.asList("爵士入门", "街舞律动", "肚皮舞基础")));
        assertTrue(((TextView) a.findViewById(1107)).getText().toString().equals("1/1"));
    }

    @Test
    public void praisingACourseOrSingerTheServerDoesNotKnowChangesNothing() throws Exception {
        startMain();
        // Course 999 still loads its list; the page gets 300 ms more, and the count is unchanged 1
        // s after the press.
        Activity a = launch(intentOf("3", "课程详情").putExtra("actionData", "courseId=999"));
        waitUntil("the course's list", () -> texts(a.findViewById(R.id.headerLayout)).contains("1/1"));
        runFor(300);
        WithTextImageView album = a.findViewById(1001);
        String praises = count(album);
        ok(a, album.getDotImage());
        runFor(1000);
        assertEquals(praises, count(album));

        Activity s = launch(intentOf("90", "王老师").putExtra("actionData", "singerId=9"));
        // The singer page waits for header 1101 to exist and the progress bar to go, then gets 300
        // ms more before its count is read.
        waitUntil("the singer's page", () -> s.findViewById(1101) != null && s.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        runFor(300);
        WithTextImageView header = (WithTextImageView) s.findViewById(1101);
        String flowers = count(header);
        ok(s, header.getDotImage());
        runFor(1000);
        assertEquals(flowers, count(header));
    }
}
