package com.priterel.dance.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.priterel.dance.AppTestBase;
import com.priterel.dance.core.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import core.app.bean.VideoItem;
import core.app.manager.AppContext;

public class MainActivityTest extends AppTestBase {
    private static MainActivity launch(String pageId, String moaction, String filename) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (pageId != null) {
            intent.putExtra("pageId", pageId).putExtra("moaction", moaction).putExtra("filename", filename);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void launcherCountsDownThenOpensIndexPageOne() throws Exception {
        MainActivity main = launch(null, null, null);
        waitUntil("the countdown", () -> texts(main.getWindow().getDecorView()).contains("2"));
        Intent next = started(1).get(0);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("pageId"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void deviceCheckKeepsTheTrialUntilTheServerSaysFree() throws Exception {
        launch(null, null, null);
        started(1);
        MyApplication app = MyApplication.getInstance();
        assertEquals(0, app.getConfigBean().getFree());
        assertEquals(0, AppContext.getInstance().getUser().getAuthState());
        assertTrue(app.getConfigBean().getFreeDuration() > 0 && app.getConfigBean().getFreeCount() > 0);

        freeUserAndRestart();
        launch(null, null, null);
        started(1);
        assertEquals(1, MyApplication.getInstance().getConfigBean().getFree());
        assertEquals(1, AppContext.getInstance().getUser().getAuthState());
    }

    @Test
    public void configErrorOrNoServerShowsToastAndOpensNothing() throws Exception {
        launch("999", null, null);
        waitUntil("the error toast", () -> "网络请求异常(1)".equals(ShadowToast.getTextOfLatestToast()));
        withoutServer(() -> {
            launch(null, null, null);
            waitUntil("the no-server toast", () -> "网络请求异常(-1)".equals(ShadowToast.getTextOfLatestToast()));
        });
        runFor(1500);
        assertNull(nextStarted());
    }

    @Test
    public void deepLinkOpensThePageTheServerNamesOverTheIndex() throws Exception {
        launch("8", null, null);
        List<Intent> next = started(2);
        assertEquals(IndexActivity.class.getName(), next.get(0).getComponent().getClassName());
        assertEquals(CollectActivity.class.getName(), next.get(1).getComponent().getClassName());
        assertEquals("8", next.get(1).getStringExtra("pageId"));
        CollectActivityTest.waitForCounter(AppTestBase.launch(next.get(1)), "1/1");
    }

    @Test
    public void deepLinkPlayQueuesTheVideoForThePlayer() throws Exception {
        AppContext.getInstance().getPlayList().add(new VideoItem(new JSONObject("{\"id\":\"103\"}")));
        launch("7", "play", "101");
        List<Intent> next = started(2);
        assertEquals(MediaPlayerFullScreenPlayActivity.class.getName(), next.get(1).getComponent().getClassName());
        assertEquals("101", AppContext.getInstance().getPlayList().get(0).getId());
        assertEquals(1, AppContext.getInstance().getPlayList().size());
    }

    @Test
    public void backOnTheWelcomeScreenBeforeTheAnswersStartsNoCountdown() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().pause().stop().destroy();
            runFor(3000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        assertEquals(Collections.emptyList(), uncaught);
        assertNull(nextStarted());
    }
}
