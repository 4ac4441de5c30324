package com.priterel.dance.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import app.basis.util.ActionDispatcher;

public class PersonalActivityTest extends ScreenTestBase {
    private static PersonalActivity personal(IndexActivity index) throws Exception {
        PersonalActivity p = (PersonalActivity) open(index, "个人中心");
        waitUntil("the personal page", () -> p.findViewById(5001) != null && p.findViewById(5202) != null
                && p.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return p;
    }

    @Test
    public void caloriesChartsCheckInActivityPopupAndShareLayer() throws Exception {
        freeDevice(Build.SERIAL);
        IndexActivity index = readyIndex();
        AtomicInteger recorded = new AtomicInteger();
        ActionDispatcher.recordPlay(1, "101", 1, -1, "2026-01-01 10:00:00", 600, json -> recorded.incrementAndGet());
        waitUntil("the play record", () -> recorded.get() == 1);

        PersonalActivity p = personal(index);
        View page = p.getWindow().getDecorView();
        assertTrue(texts(page).contains("您总共消耗了60卡路里热量"));
        assertTrue(texts(page).contains("您已经签到:0 天"));
        for (int chart : new int[]{R.id.combinedchar_jonit, R.id.combinedchar_joint_monthly}) {
            assertEquals(View.VISIBLE, p.findViewById(chart).getVisibility());
            assertNotNull(p.findViewById(chart).getBackground());
        }

        ok(p, "签到");
        toast("签到成功");
        assertTrue(texts(page).contains("您已经签到:1 天"));
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_popup_root).getVisibility());
        assertEquals(5201, p.getWindow().getCurrentFocus().getId());
        press(p, KeyEvent.KEYCODE_BACK);
        runFor(2200);
        assertEquals(View.GONE, p.findViewById(R.id.ll_popup_root).getVisibility());
        assertEquals(5001, p.getWindow().getCurrentFocus().getId());
        press(p, KeyEvent.KEYCODE_DPAD_CENTER);
        toast("您今天已经签到过");

        ok(p, "分享");
        assertEquals(View.VISIBLE, p.findViewById(R.id.sign_bg_layout).getVisibility());
        assertTrue(texts(p.findViewById(R.id.sign_bg_layout)).contains("扫码分享给好友"));
        press(p, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, p.findViewById(R.id.sign_bg_layout).getVisibility());
        press(p, KeyEvent.KEYCODE_BACK);
        assertTrue(p.isFinishing());

        PersonalActivity again = personal(index);
        assertTrue(texts(again.getWindow().getDecorView()).contains("您已经签到:1 天"));
        ok(again, "签到");
        toast("您今天已经签到过");
    }

    @Test
    public void aUserWithoutSubscriptionCannotCheckIn() throws Exception {
        PersonalActivity p = personal(readyIndex());
        ok(p, "签到");
        toast("未订购用户无法签到");
        assertEquals(View.GONE, p.findViewById(R.id.ll_popup_root).getVisibility());
        assertTrue(texts(p.getWindow().getDecorView()).contains("您已经签到:0 天"));
        press(p, KeyEvent.KEYCODE_DPAD_CENTER);
        toast("未订购用户无法签到");
    }

    @Test
    public void downOnTheShareLayerKeepsTheFocusOnShare() throws Exception {
        PersonalActivity p = personal(readyIndex());
        ok(p, "分享");
        assertEquals(View.VISIBLE, p.findViewById(R.id.sign_bg_layout).getVisibility());
        press(p, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(5002, focusId(p));
        press(p, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, p.findViewById(R.id.sign_bg_layout).getVisibility());
        assertFalse(p.isFinishing());
    }
}
