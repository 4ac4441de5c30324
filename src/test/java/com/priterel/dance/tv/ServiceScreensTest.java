/*
 * Tests drive the screens that items on page 40 lead to, using ScreenTestBase: each test starts
 * the main activity, builds or follows the intent an item dispatches, launches that screen, and
 * checks its views, the URL its WebView last loaded, or the intent it starts next. The settings
 * test checks that choosing an option moves the mark and survives a relaunch. The web test checks
 * three presses of back. Three hand-over tests check starting an installed package, and that a
 * failing page or a missing package leaves the screen open and starts nothing.
 */
package com.priterel.dance.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.priterel.dance.web.JsInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.basis.util.HttpClient;
import app.basis.util.ImageHelper;
import mo.basis.view.MenuView;

/** tv.SettingActivity, WebViewActivity and TransitionActivity, opened from the items that name them. */
public class ServiceScreensTest extends ScreenTestBase {

    /**
     * An option counts as marked only when its MenuView's content menu is VISIBLE, so GONE and
     * INVISIBLE both read as unmarked; the cast fails if the id names a view that is not a
     * MenuView.
     */
    private static boolean marked(Activity a, int id) {
        return ((MenuView) a.findViewById(id)).getFContentMenu().getVisibility() == View.VISIBLE;
    }

    @Test
    public void settingsMarkTheSavedOptionAndKeepItOnReturn() throws Exception {
        startMain();
        // Settings is opened only after ImageHelper holds two menu items, the same count as the
        // two option views 4701 and 4702 checked below.
        waitUntil("the options", () -> ImageHelper.getMenuItems().size() == 2);
        // The intent is kept and launched twice, so the second screen can only show the choice
        // that was saved, not anything a new dispatch carries.
        Intent intent = intentOf("40", "设置");
        Activity a = launch(intent);
        waitUntil("the options' marks", () -> a.findViewById(4702) != null && marked(a, 4701));
        assertFalse(marked(a, 4702));
        // OK on 4702 must move the mark off 4701 and save the name that ImageHelper.getSavedName
        // reads back.
        ok(a, a.findViewById(4702));
        assertTrue(marked(a, 4702));
        assertFalse(marked(a, 4701));
        assertEquals("星空", ImageHelper.getSavedName(a));
        // A new activity from the same intent must start with 4702 marked and 4701 not.
        Activity again = launch(intent);
        waitUntil("the options' marks", () -> again.findViewById(4702) != null && marked(again, 4702));
        assertFalse(marked(again, 4701));
    }

    @Test
    public void webPageLoadsTheReservedUrlAndBackGoesToThePageFirst() throws Exception {
        startMain();
        Activity a = open("40", "帮助");
        WebView web = (WebView) a.findViewById(R.id.activity_webview_wv);
        waitUntil("the web page", () -> web.getVisibility() == View.VISIBLE);
        // The expected URL goes through HttpClient.rewrite, so it follows the dance.server setting
        // just as the loaded URL does.
        assertEquals(HttpClient.rewrite("http://203.0.113.10:8082/fitnessNEW/web/help.html?from=tv"), shadowOf(web).getLastLoadedUrl());
        // The first back press goes to the page: the WebView loads the JavaScript back handler and
        // the activity stays open.
        press(a, KeyEvent.KEYCODE_BACK);
        assertEquals("javascript:onAndroidKeyBackClicked() ", shadowOf(web).getLastLoadedUrl());
        assertFalse(a.isFinishing());
        ((JsInterface) shadowOf(web).getJavascriptInterface("MO")).resetBackFlag();
        // With the back flag reset through the MO interface, this press again goes to the page;
        // the press after it, with no reset in between, finishes the activity.
        press(a, KeyEvent.KEYCODE_BACK);
        assertEquals("javascript:onAndroidKeyBackClicked() ", shadowOf(web).getLastLoadedUrl());
        assertFalse(a.isFinishing());
        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void handOverStartsTheInstalledAppWithThePageAndFile() throws Exception {
        // Registering this PackageInfo with Robolectric's package manager makes the package count
        // as installed, and it is the only step the not-installed test leaves out.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.fitness";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        startMain();
        Activity a = open("40", "健身伴侣");
        // started(1) takes the single intent the hand-over screen started: an explicit component
        // in that package, with pageId as an int extra and action and filename as strings.
        Intent next = started(1).get(0);
        assertEquals("com.example.fitness.MainActivity", next.getComponent().getClassName());
        assertEquals("com.example.fitness", next.getComponent().getPackageName());
        assertEquals(3, next.getIntExtra("pageId", 0));
        assertEquals("play", next.getStringExtra("action"));
        assertEquals("101.mp4", next.getStringExtra("filename"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void handOverPageThatFailsToLoadStaysWithoutStartingAnything() throws Exception {
        startMain();
        // The item's intent is reused with its pageId extra replaced by 999, a page that fails to
        // load.
        Activity a = launch(intentOf("40", "健身伴侣").putExtra("pageId", "999"));
        // The 1500 ms run gives any load and start time to happen before the test asserts that
        // nothing was started.
        runFor(1500);
        assertNull(nextStarted());
        assertFalse(a.isFinishing());
    }

    @Test
    public void handOverToAnAppThatIsNotInstalledStartsNothing() throws Exception {
        startMain();
        Activity a = open("40", "健身伴侣");
        runFor(1500);
        assertNull(nextStarted());
        assertFalse(a.isFinishing());
    }
}
