/*
 * Tests the pay page reached from the index page: its four packages, and the QR code dialog for an
 * order that the test server creates. It covers what follows when that order stays unpaid, is
 * marked paid through the server's /stub/paid call, or is cancelled with back. With setPaysdk(1),
 * OK hands over to a second pay activity instead. payPage and order are the shared steps, and
 * orderPage reads the order's state back from the server as JSON text.
 */
package com.priterel.dance.activity;

import static com.priterel.dance.tv.FullScreenPlayTest.fromIndex;
import static com.priterel.dance.tv.FullScreenPlayTest.streamsLast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;

import com.priterel.dance.AppTestBase;
import com.priterel.dance.core.MyApplication;
import com.priterel.dance.model.OttContext;
import com.priterel.dance.tv.MediaPlayerFullScreenPlayActivity;
import com.priterel.dance.utils.SharedPreferencesUtil;
import com.priterel.dance.util.PrefKeys;
import com.priterel.paylibrary.view.QRCodeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import core.app.manager.AppContext;

public class OttPayTest extends AppTestBase {
    /** The index page's "开通会员" item: the pay page with its packages. */
    private static OttPayActivity payPage(Intent intent) throws Exception {
        OttPayActivity pay = (OttPayActivity) launch(intent);
        // Four children, one per package; focus and OK are used only after they exist.
        waitUntil("the packages", () -> pay.goodsLayout.getChildCount() == 4);
        return pay;
    }

    /** OK on the focused package: the QR code of the order that the pay server created. */
    private static QRCodeDialog order(OttPayActivity pay) throws Exception {
        // press sends OK to the view that has the window's focus, which is the first package when
        // the page has just opened.
        press(pay, KeyEvent.KEYCODE_DPAD_CENTER);
        QRCodeDialog qr = (QRCodeDialog) ShadowDialog.getLatestDialog();
        // Both the bitmap and the socket must be set before the order counts as shown; either
        // alone is not enough.
        waitUntil("the QR code", () -> qr.iv_qcode.getDrawable() instanceof BitmapDrawable && qr.socket != null);
        return qr;
    }

    /** What the QR code's page says of the order. */
    private static String orderPage(String id) throws Exception {
        try (InputStream in = new URL(System.getProperty("dance.server") + "/jx/order?id=" + id).openStream()) {
            // The "\\A" delimiter makes next() return the whole body at once, so callers can
            // search it for "\"paid\":0".
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void showsThePackagesAndTheQrCodeOfACreatedOrderThatStaysUnpaid() throws Exception {
        // Down, right, OK from the index page: the key path fromIndex replays to the pay page
        // item.
        OttPayActivity pay = payPage(fromIndex(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(Arrays.asList("开通会员，畅看全部舞蹈视频", "开通会员 10元", "升级会员 100元", "会员续费 100元", "终身钻石会员 200元"),
                texts(pay.getWindow().getDecorView()));
        assertTrue(pay.goodsLayout.getChildAt(0).isFocused());
        QRCodeDialog qr = order(pay);
        // The QR code holds the order page's URL with this order's id.
        assertEquals("http://qrpay.example/jx/order?id=" + qr.orderid, qr.qrcode);
        // Three seconds with no payment: the dialog stays, the order stays unpaid, the page stays
        // open and the user's auth state stays 0.
        runFor(3000);
        assertTrue(qr.isShowing());
        assertTrue(orderPage(qr.orderid).contains("\"paid\":0"));
        assertFalse(pay.isFinishing());
        assertEquals(0, AppContext.getInstance().getUser().getAuthState());
    }

    @Test
    public void anOrderMarkedPaidIsReportedPaidAndThePlayerResumes() throws Exception {
        streamsLast(2000);
        Intent player = fromIndex(KeyEvent.KEYCODE_DPAD_CENTER);
        // The free count is stored before the player launches; in this test the player then starts
        // the pay page, which started(1) picks up.
        SharedPreferencesUtil.put(PrefKeys.KEY_FREE_COUNT, 3);
        launch(player);
        OttPayActivity pay = payPage(started(1).get(0));
        QRCodeDialog qr = order(pay);
        // Marks the order paid on the server; the dialog closing is the only sign waited for that
        // the app learned of it.
        serverPost("/stub/paid?order=" + qr.orderid);
        waitUntil("the paid order", () -> !qr.isShowing());
        assertTrue(pay.isFinishing());
        // After payment the player is started again with pageId "7", and the user becomes a member
        // (auth state 1, config free 1).
        Intent again = started(1).get(0);
        assertEquals(MediaPlayerFullScreenPlayActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("7", again.getStringExtra("pageId"));
        assertEquals(1, AppContext.getInstance().getUser().getAuthState());
        assertEquals(1, MyApplication.getInstance().getConfigBean().getFree());
    }

    @Test
    public void backOnTheQrCodeCancelsAndTheOrderStaysUnpaid() throws Exception {
        OttPayActivity pay = payPage(fromIndex(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER));
        QRCodeDialog qr = order(pay);
        // Back is sent straight to the dialog as a down and an up.
        qr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        qr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        runFor(1000);
        assertFalse(qr.isShowing());
        assertFalse(pay.isFinishing());
        // Cancelling leaves the order unpaid on the server and the pay page open.
        assertTrue(orderPage(qr.orderid).contains("\"paid\":0"));
        assertEquals(0, AppContext.getInstance().getUser().getAuthState());
    }

    @Test
    public void onAHuanDeviceThePageHandsOverToHuanPay() throws Exception {
        Intent intent = fromIndex(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        // Set after the index page produced the intent but before the pay page launches, so only
        // the pay page sees the value 1.
        OttContext.getInstance().setPaysdk(1);
        OttPayActivity pay = payPage(intent);
        // OK on the first package (10元) starts the second pay activity, with its name and the
        // price "10.0" as extras.
        press(pay, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent huan = started(1).get(0);
        assertEquals(HuangWangPayActivity.class.getName(), huan.getComponent().getClassName());
        assertEquals("开通会员", huan.getStringExtra("productName"));
        assertEquals("10.0", huan.getStringExtra("productPrice"));
        assertEquals(1, huan.getIntExtra("huan", 0));
        assertNotNull(huan.getStringExtra("appSerialNo"));
        HuangWangPayActivity huanPay = (HuangWangPayActivity) launch(huan);
        runFor(2000);
        assertFalse(huanPay.isFinishing());
        // Back finishes only that activity: the pay page stays and the auth state stays 0.
        press(huanPay, KeyEvent.KEYCODE_BACK);
        assertTrue(huanPay.isFinishing());
        assertFalse(pay.isFinishing());
        assertEquals(0, AppContext.getInstance().getUser().getAuthState());
    }
}
