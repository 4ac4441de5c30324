/*
 * Tests the splash, its user agreement and the tabbed home. The splash asks for the agreement
 * until it is accepted, still moves on with the server unreachable, and leaves when the user
 * refuses. On home it checks the seven tabs and what their items start, the menu and its tiles,
 * the update download, and the back key. splashIntent reaches the splash through the index page's
 * item. home() accepts the agreement, follows the started home and consumes its permission
 * request, so each test's started(1) sees only the intents its own steps cause.
 */
package com.priterel.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.priterel.dance.AppTestBase;
import com.priterel.dance.R;
import com.priterel.dance.fragment.TabFragment;
import com.priterel.dance.tv.IndexActivity;
import com.priterel.dance.utils.SharedPreferencesUtil;
import com.priterel.dance.view.MainVipNoticeDialog;
import com.priterel.dance.view.UserAgreeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class TabMainActivityTest extends AppTestBase {
    /**
     * Header views in tab order; focusing header i must show pager page i.
     */
    private static final int[] TAB_HEADERS = {R.id.main_tab_help, R.id.main_tab2_help, R.id.main_tab3_help,
            R.id.main_tab4_help, R.id.main_tab5_help, R.id.main_tab6_help, R.id.main_tab7_help};

    /** From the index page, OK on the item that names SplashActivity: the intent that starts the splash. */
    private static Intent splashIntent() throws Exception {
        IndexActivity index = readyIndex();
        ok(index, "开机画面");
        // The class check makes each test fail here if the item starts anything but the splash.
        Intent next = started(1).get(0);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static SplashActivity splash() throws Exception {
        return (SplashActivity) launch(splashIntent());
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so waits for a dialog are not satisfied by one
        // already closed.
        return d != null && d.isShowing() ? d : null;
    }

    /** The splash, its agreement accepted: the home it opens. */
    private static TabMainActivity home() throws Exception {
        splash();
        waitUntil("the agreement", () -> dialog() instanceof UserAgreeDialog);
        dialog().findViewById(R.id.btn_agree).performClick();
        TabMainActivity a = (TabMainActivity) followStarted();
        // Home asks for permissions right away; that intent is taken here so it does not answer a
        // test's later started(1).
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(1).get(0).getAction());
        return a;
    }

    private static TabFragment shownTab(TabMainActivity a) {
        ViewPager pager = a.findViewById(R.id.viewPager);
        // The fragment for the pager's current item, taken from its adapter.
        return (TabFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** Clicks the tab page's item with this name (waits for the page to show it). */
    private static void click(TabMainActivity a, String name) throws InterruptedException {
        waitUntil(name, () -> shownTab(a).getView() != null && texts(shownTab(a).getView()).contains(name));
        // The name's TextView sits in the item's clickable container, so the click goes to its
        // parent; idling runs what the click posts.
        View v = find(shownTab(a).getView(), name);
        ((View) v.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartAsksForTheAgreementAndLaterStartsGoStraightHome() throws Exception {
        SplashActivity s = splash();
        assertEquals(View.VISIBLE, s.findViewById(R.id.iv_dangbei).getVisibility());
        // Back on the splash does not finish it; the agreement still comes up.
        press(s, KeyEvent.KEYCODE_BACK);
        assertFalse(s.isFinishing());
        waitUntil("the agreement", () -> dialog() instanceof UserAgreeDialog);
        assertTrue(texts(dialog().getWindow().getDecorView()).containsAll(Arrays.asList("同意", "不同意")));
        // Agreeing starts home and finishes the splash.
        dialog().findViewById(R.id.btn_agree).performClick();
        Intent next = started(1).get(0);
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(s.isFinishing());

        // A second start with a copy of the intent goes straight to home: the acceptance was
        // stored, and no agreement dialog shows.
        SplashActivity again = (SplashActivity) launch(new Intent(s.getIntent()));
        next = started(1).get(0);
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertFalse(dialog() instanceof UserAgreeDialog);
    }

    @Test
    public void refusingTheAgreementLeaves() throws Exception {
        SplashActivity s = splash();
        waitUntil("the agreement", () -> dialog() instanceof UserAgreeDialog);
        // Refusing finishes the splash, and "agreedialog" reads 0, the same as if nothing were
        // stored.
        dialog().findViewById(R.id.btn_refuse).performClick();
        assertTrue(s.isFinishing());
        assertEquals(0, SharedPreferencesUtil.get("agreedialog", 0));
    }

    @Test
    public void withTheServerUnreachableTheSplashStillMovesOn() throws Exception {
        // The intent is built while the server answers, because the index page needs it; only the
        // splash runs without it.
        Intent intent = splashIntent();
        withoutServer(() -> {
            // The agreement is marked accepted so no dialog stops the splash.
            SharedPreferencesUtil.put("agreedialog", 1);
            SplashActivity s = (SplashActivity) launch(new Intent(intent));
            // Two seconds in, the splash is still open; started(1) then waits until it starts home
            // and finishes.
            runFor(2000);
            assertFalse(s.isFinishing());
            assertEquals(TabMainActivity.class.getName(), started(1).get(0).getComponent().getClassName());
            assertTrue(s.isFinishing());
        });
    }

    @Test
    public void eachTabShowsItsBlocksAndUpReturnsToTheTabLastUsed() throws Exception {
        TabMainActivity a = home();
        // Tab titles in header order; tab i must show its "全部" item named after its own title.
        List<String> titles = Arrays.asList("广场舞", "潮流舞", "热辣肚皮舞", "私人健身", "儿童舞", "健身操", "其他");
        for (int i = 0; i < 7; i++) {
            a.findViewById(TAB_HEADERS[i]).requestFocus();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
            String title = titles.get(i);
            waitUntil(title, () -> shownTab(a).getView() != null && texts(shownTab(a).getView()).contains(title));
            assertTrue(texts(shownTab(a).getView()).containsAll(Arrays.asList("全部" + title, "专题", "热门专题", "会员专区")));
        }
        // After the loop the seventh tab is shown, and its page holds this item.
        assertTrue(texts(shownTab(a).getView()).contains("拉伸放松"));
        a.findViewById(TAB_HEADERS[0]).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("square dance", () -> texts(shownTab(a).getView()).containsAll(Arrays.asList("最炫民族风", "小苹果")));

        a.findViewById(TAB_HEADERS[2]).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("belly dance", () -> find(shownTab(a).getView(), "全部热辣肚皮舞") != null);
        ((View) find(shownTab(a).getView(), "全部热辣肚皮舞").getParent()).requestFocus();
        a.findViewById(R.id.main_more_help).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        // Up from the more button is handled by onKeyDown, called directly, and returns to the
        // third header, the tab last used, not the first.
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(a.findViewById(R.id.main_tab3_help).hasFocus());
    }

    @Test
    public void itemsOpenTheScreenTheirIntentTypeNames() throws Exception {
        TabMainActivity a = home();
        // On a device not marked free, the video item starts the pay page, not the player.
        click(a, "最炫民族风");
        assertEquals(OttPayActivity.class.getName(), started(1).get(0).getComponent().getClassName());
        click(a, "热门专题");
        Intent topic = started(1).get(0);
        assertEquals("com.priterel.dance.activity.TopicMVActivity", topic.getComponent().getClassName());
        // The topic item passes its id and title as extras; the "全部" item passes its type, here
        // "1".
        assertEquals("1", topic.getStringExtra("topicmvid"));
        assertEquals("热门专题", topic.getStringExtra("title"));
        click(a, "全部广场舞");
        Intent all = started(1).get(0);
        assertEquals("com.priterel.dance.activity.TypeAllActivity", all.getComponent().getClassName());
        assertEquals("1", all.getStringExtra("type"));
        click(a, "活动说明");
        Intent web = started(1).get(0);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://api.dance.example/web/activity.html", web.getStringExtra("url"));
        click(a, "开通会员");
        assertEquals(OttPayActivity.class.getName(), started(1).get(0).getComponent().getClassName());

        click(a, "会员套餐");
        // This item opens a dialog instead of a screen; its second choice starts the pay page with
        // vrfocus 1.
        waitUntil("the VIP notice", () -> dialog() instanceof MainVipNoticeDialog);
        List<String> notice = texts(dialog().getWindow().getDecorView());
        assertTrue(notice.containsAll(Arrays.asList("开通会员，畅看全部舞蹈视频", "包月会员", "包年会员", "续费一年", "终身有效", "原价1000元")));
        dialog().findViewById(R.id.fl_vn2).performClick();
        Intent pay = started(1).get(0);
        assertEquals(OttPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("vrfocus", -1));
    }

    @Test
    public void aFreeDevicePlaysTheVideoItem() throws Exception {
        // Marked free before home opens, so the same kind of item now starts the player, with vid
        // 102 and its stream URL built from that id.
        freeDevice(Build.SERIAL);
        TabMainActivity a = home();
        click(a, "小苹果");
        Intent play = started(1).get(0);
        assertEquals("com.priterel.dance.activity.VideoPlayActivity", play.getComponent().getClassName());
        assertEquals("102", play.getStringExtra("vid"));
        assertEquals("小苹果", play.getStringExtra("title"));
        assertEquals("http://video.stream.example/102.mp4", play.getStringExtra("playpath"));
    }

    @Test
    public void anOlderInstalledVersionDownloadsTheUpdateAndInstallsItTheSameVersionDoesNot() throws Exception {
        TabMainActivity same = home();
        File apk = new File(same.getExternalCacheDir(), same.getPackageName() + ".apk");
        // At the installed version no apk is downloaded and nothing is started within 1.5 s.
        runFor(1500);
        assertFalse(apk.exists());
        assertNull(nextStarted());

        // versionCode 0 makes the installed app older than the offered update; a new home launch
        // then downloads it.
        shadowOf(same.getPackageManager()).getInternalMutablePackageInfo(same.getPackageName()).versionCode = 0;
        launch(new Intent(same.getIntent()));
        // Of the two intents started, the install one is picked by its ACTION_VIEW action.
        Intent install = started(2).stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue(apk.length() > 0);
        // The content URI opens to a file of the same size as the apk in the external cache.
        assertEquals(apk.length(), same.getContentResolver().openFileDescriptor(install.getData(), "r").getStatSize());
    }

    @Test
    public void menuAndTheMoreButtonOpenTheMenuWhoseTilesOpenTheirScreens() throws Exception {
        TabMainActivity a = home();
        // The menu key and the more button each start the menu; the VIP button starts the pay
        // page.
        press(a, KeyEvent.KEYCODE_MENU);
        Intent menu = started(1).get(0);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        a.findViewById(R.id.main_more_help).performClick();
        assertEquals(MenuActivity.class.getName(), started(1).get(0).getComponent().getClassName());
        a.findViewById(R.id.main_vip_help).performClick();
        assertEquals(OttPayActivity.class.getName(), started(1).get(0).getComponent().getClassName());

        MenuActivity m = (MenuActivity) launch(menu);
        String[] screens = {"WatchHistoryActivity", "SettingActivity", "AboutActivity"};
        int[] tiles = {R.id.fl_menu_1, R.id.fl_menu_2, R.id.fl_menu_3};
        for (int i = 0; i < 3; i++) {
            m.findViewById(tiles[i]).requestFocus();
            // Focusing a tile records its parent as the menu's focusedView; clicks start history,
            // settings and about, in that order.
            assertEquals(m.findViewById(tiles[i]).getParent(), m.focusedView);
            m.findViewById(tiles[i]).performClick();
            assertEquals("com.priterel.dance.activity." + screens[i], started(1).get(0).getComponent().getClassName());
        }
    }

    @Test
    public void backGoesToTheTabHeaderThenTheFirstTabAndTwiceLeaves() throws Exception {
        // Stored before home opens; the exit toast's text asserted below follows from it.
        SharedPreferencesUtil.put("tvname", 1);
        TabMainActivity a = home();
        a.findViewById(R.id.main_tab3_help).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        // Back from the third header goes to page 0 and the first header, with no toast yet.
        press(a, KeyEvent.KEYCODE_BACK);
        assertEquals(0, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(a.findViewById(R.id.main_tab_help).hasFocus());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The next back only shows the exit toast.
        press(a, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出 家庭娱乐厅", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // After 2.1 s the earlier press no longer counts, so this back again leaves the activity
        // open.
        Thread.sleep(2100);
        press(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.isFinishing());
        // A second back right away finishes home and stores "currplayingpos" as "0".
        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
        assertEquals("0", SharedPreferencesUtil.get("currplayingpos", ""));
    }
}
