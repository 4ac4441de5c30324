/*
 * Tests the page that launch(page("AboutActivity")) opens. Each run starts with the program past
 * its device check. The about_2 and about_3 rows start pages showing the user agreement and the
 * privacy policy, and about_1 starts a device-info page. With no active network, the two agreement
 * rows start nothing.
 */
package com.priterel.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.priterel.dance.R;
import com.priterel.dance.core.MyApplication;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class AboutActivityTest extends PagesTestBase {

    /** The page the menu's third tile opens. */
    private static AboutActivity about() throws Exception {
        // Each call launches a new activity from an intent with no extras.
        return (AboutActivity) launch(page("AboutActivity"));
    }

    /**
     * Launches the intent and returns its visible texts in view-tree order, so the list
     * comparisons below also fix the order of title and body.
     */
    private static List<String> shown(Intent intent) throws Exception {
        return texts(launch(intent).getWindow().getDecorView());
    }

    @Test
    public void theRowsOpenTheDeviceInfoTheUserAgreementAndThePrivacyPolicy() throws Exception {
        // Not free: the program runs through MainActivity to the index page, so the app's config
        // is loaded before the page opens.
        startApp(false);
        AboutActivity a = about();
        // The rows are clicked only once privacyPolicy is set; waitUntil drives the looper and the
        // app's threads until then.
        waitUntil("the agreements", () -> a.privacyPolicy != null);
        a.findViewById(R.id.about_2).performClick();
        assertEquals(Arrays.asList("聚会跳广场舞用户协议", "用户协议：本应用提供舞蹈视频的浏览与播放服务。"), shown(started(1).get(0)));
        a.findViewById(R.id.about_3).performClick();
        assertEquals(Arrays.asList("聚会跳广场舞隐私政策", "隐私政策：本应用只为播放与会员服务使用设备号。"), shown(started(1).get(0)));

        a.findViewById(R.id.about_1).performClick();
        List<String> info = shown(started(1).get(0));
        assertTrue(info.get(0), info.get(0).matches("v1\\.0\\.0_.*_Dangbei"));
        // Build.SERIAL is this test's own value from newDevice, so the info page must show the
        // current device id.
        assertTrue(info.toString(), info.containsAll(Arrays.asList(Build.SERIAL, Build.MODEL, "02:00:00:00:00:00")));
        assertTrue(info.toString(), info.get(1).matches(".+B/.+B"));
    }

    @Test
    public void offlineTheAgreementRowsDoNothing() throws Exception {
        // startApp is not called here; only the null network info is set before the page opens.
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AboutActivity a = about();
        // Gives the page time to act; nextStarted() then returning null shows that neither click
        // queued an activity.
        runFor(500);
        a.findViewById(R.id.about_2).performClick();
        a.findViewById(R.id.about_3).performClick();
        assertNull(nextStarted());
    }
}
