/*
 * Robolectric tests of the watch-history page: what it lists after clips were played on the topic
 * page and the video page, in what order, and what a row starts for a VIP and a non-VIP user. Each
 * player page is finished once its clip plays, before the history page opens.
 */
package com.priterel.dance.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.priterel.dance.R;

import org.junit.Test;

import java.util.Arrays;

public class WatchHistoryActivityTest extends PagesTestBase {

    /** The page the menu's first tile opens. */
    private static WatchHistoryActivity history() throws Exception {
        return (WatchHistoryActivity) launch(page("WatchHistoryActivity"));
    }

    private static void playTopic(String id) throws Exception {
        TopicMVActivity t = topic(id, "专题");
        waitUntil("the topic playing", () -> ready(t.player));
        t.finish();
    }

    private static View row(WatchHistoryActivity a, int i) throws InterruptedException {
        // Rows appear only after the list binds, so this waits for the holder rather than reading
        // it at once.
        waitUntil("row " + i, () -> a.recyclerView.findViewHolderForAdapterPosition(i) != null);
        return a.recyclerView.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void theHistoryShowsWhatBothPlayersPlayedNewestFirstAndARowReplaysIt() throws Exception {
        startApp(true);
        WatchHistoryActivity empty = history();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.watch_none).getVisibility());
        empty.finish();

        playTopic("1");
        play("105", "街舞律动").finish();
        // Topic 1 plays clip 101 first, then 105 and 101 again play here; the history holds two
        // rows, 101 then 105, so a replayed clip appears once and moves to the top.
        play("101", "最炫民族风").finish();
        WatchHistoryActivity a = history();
        assertEquals(View.GONE, a.findViewById(R.id.watch_none).getVisibility());
        row(a, 1);
        // Texts are trimmed before comparing, so spaces around a row's title do not count; only
        // the first two rows are compared.
        assertEquals(Arrays.asList("最炫民族风", "街舞律动"), texts(a.recyclerView).subList(0, 2).stream().map(String::trim)
                .collect(java.util.stream.Collectors.toList()));
        assertEquals(2, a.historyList.size());
        // Row 1 is clip 105, and the row must start the player with its vid, title and playpath.
        row(a, 1).performClick();
        Intent play = started(1).get(0);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("105", play.getStringExtra("vid"));
        assertEquals("街舞律动", play.getStringExtra("title"));
        assertEquals("http://video.stream.example/105.mp4", play.getStringExtra("playpath"));
    }

    @Test
    public void aNonVipUserGetsThePayPageFromARow() throws Exception {
        startApp(false);
        play("102", "小苹果").finish();
        WatchHistoryActivity a = history();
        row(a, 0).performClick();
        assertEquals(OttPayActivity.class.getName(), started(1).get(0).getComponent().getClassName());
    }
}
