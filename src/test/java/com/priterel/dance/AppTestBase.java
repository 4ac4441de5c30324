package com.priterel.dance;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.priterel.dance.core.MyApplication;
import com.priterel.dance.tv.IndexActivity;
import com.priterel.dance.tv.MainActivity;

import core.app.bean.UiItem;
import core.app.manager.AppContext;
import server.StubServer;

/**
 * Test support: the stand-in server, started once in this JVM on free ports, the setting dance.server pointed at
 * it, a new AppContext for each test (the app keeps it as a process-wide singleton), and a driver for the main
 * looper that follows the activities the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    /** The launcher screen that startMain() started last. */
    protected static Activity main;

    /** A piece of a test that may throw. */
    protected interface Body {
        void run() throws Exception;
    }

    @Before
    public void setUpApp() throws Exception {
        if (System.getProperty("dance.server") == null) {
            StubServer server = StubServer.start(0);
            System.setProperty("dance.server", server.url());
        }
    }

    /**
     * Each test is a new device (Build.SERIAL, the id of the device check and the user the stand-in keeps favourites,
     * check-ins and plays under; ShadowBuild.setSerial leaves that field as it is): a device that a test marks free
     * is never the next test's.
     */
    @Before
    public void newDevice() {
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "tv-" + System.nanoTime());
    }

    @After
    public void oldDevice() {
        // Put back so nothing after the tests sees a test's serial.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", Build.UNKNOWN);
    }

    /** The next test's Application starts with a new AppContext, as a new process would. */
    @After
    public void resetAppContext() throws Exception {
        // Clears the static singleton so that the next getInstance builds a new AppContext.
        Field instance = AppContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A control call to the stand-in server, e.g. "/stub/free?deviceid=ID". */
    protected static void serverPost(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dance.server") + path).openConnection();
        c.setRequestMethod("POST");
        // getResponseCode sends the request and waits for the answer; the status itself is not
        // checked.
        c.getResponseCode();
        c.disconnect();
    }

    /** The stand-in marks the device id free (its device check then answers free 1). */
    protected static void freeDevice(String id) throws IOException {
        serverPost("/stub/free?deviceid=" + URLEncoder.encode(id, "UTF-8"));
    }

    /** The stand-in marks the app's user free, and the app starts over as a new process would, checking its device again. */
    protected void freeUserAndRestart() throws Exception {
        // The user id is read before the reset, while the old AppContext still holds the user;
        // onCreate then runs the device check again.
        freeDevice(AppContext.getInstance().getUser().getUserId());
        resetAppContext();
        MyApplication.getInstance().onCreate();
    }

    /** Runs body with the setting dance.server pointed at a port where no server listens, then back at the stand-in. */
    protected static void withoutServer(Body body) throws Exception {
        String server = System.getProperty("dance.server");
        System.setProperty("dance.server", "http://127.0.0.1:1");
        try {
            body.run();
        } finally {
            System.setProperty("dance.server", server);
        }
    }

    /** Runs the main looper, its clock and the app's threads until cond holds. */
    protected static void waitUntil(String what, BooleanSupplier cond) throws InterruptedException {
        // At most 1000 rounds: 20 s of looper time, and at least 10 s of real sleep, which gives
        // the app's own threads time to run.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the looper for a while, for what must not happen. */
    protected static void runFor(int millis) throws InterruptedException {
        // millis / 20 rounds, e.g. runFor(100) is 5 rounds; under 20 ms nothing runs.
        for (int i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app has started n activities, and returns their intents in order. */
    protected static List<Intent> started(int n) throws InterruptedException {
        List<Intent> got = new ArrayList<>();
        waitUntil(n + " activities to be started", () -> {
            int mark = got.size();
            // Each intent taken this round goes in at mark, ahead of those taken before it in the
            // round, so the order taken is reversed; earlier rounds stay in front.
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                got.add(mark, i); // newest first
            }
            // May return more than n intents if more were started.
            return got.size() >= n;
        });
        return got;
    }

    /** Waits for the app to start an activity, and starts it as Android would. */
    protected static Activity followStarted() throws Exception {
        // Only the first intent is launched; any others taken with it are dropped.
        return launch(started(1).get(0));
    }

    protected static Activity launch(Intent intent) throws Exception {
        // The intent must name its component explicitly; getComponent is null for an implicit one.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts that a screen shows. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view is skipped with all its children; empty texts are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The program's start: the launcher screen (main) loads the config and starts the index page; that intent. */
    protected static Intent startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The index page's intent is returned but not launched.
        return started(1).get(0);
    }

    /** The launcher's way in: MainActivity loads the config and starts the index page; its intent, with pageId. */
    protected static IndexActivity openIndex(String pageId) throws Exception {
        return (IndexActivity) launch(startMain().putExtra("pageId", pageId));
    }

    /** The index page with its list and the first fragment loaded (focus on the fragment's default view). */
    protected static IndexActivity readyIndex() throws Exception {
        IndexActivity a = openIndex("1");
        waitUntil("the index page", () -> texts(a.findViewById(R.id.video_layout)).contains("爵士入门") && focusId(a) == 201);
        return a;
    }

    /**
     * Key presses as the system delivers them: down and up to the activity, which sees the window's focus; an arrow
     * that nobody takes moves the focus (ViewRootImpl's part).
     */
    public static void press(Window.Callback screen, int... codes) throws InterruptedException {
        Window w = screen instanceof Activity ? ((Activity) screen).getWindow() : ((Dialog) screen).getWindow();
        // Pairs of key code and focus direction; the loop below steps by 2.
        int[] arrows = {KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN,
                KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT};
        for (int code : codes) {
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                // Focus is read again before each event, since the down event may have moved it.
                View focus = w.getCurrentFocus();
                if (screen instanceof Activity) {
                    // Keeps the activity's current focus the same as the window's, so the activity
                    // sees the view that will get the key.
                    shadowOf((Activity) screen).setCurrentFocus(focus);
                }
                boolean taken = screen.dispatchKeyEvent(new KeyEvent(action, code));
                // The focus is moved only on down, only if no one took the key, and only when
                // there is a focused view to search from.
                for (int i = 0; i < arrows.length && !taken && focus != null && action == KeyEvent.ACTION_DOWN; i += 2) {
                    View next = code == arrows[i] ? focus.focusSearch(arrows[i + 1]) : null;
                    if (next != null) {
                        next.requestFocus();
                    }
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            runFor(100);
        }
    }

    /** Moves focus to the item titled title on screen a and presses OK there. */
    protected static void ok(Activity a, String title) throws InterruptedException {
        ok(a, item(a, title));
    }

    /** Moves the focus to view and presses OK on it. */
    protected static void ok(Activity a, View view) throws InterruptedException {
        view.requestFocus();
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** The shown view that holds the page item titled title. */
    protected static View item(Activity a, String title) {
        for (View v : tagged(a.getWindow().getDecorView())) {
            // Returns the first match in tree order, or null if no shown item has that title;
            // ok(a, title) then fails on it.
            if (title.equals(((UiItem) v.getTag(AppContext.getInstance().tagKey)).getTitle())) {
                return v;
            }
        }
        return null;
    }

    /** The shown views under view that hold a page item. */
    protected static List<View> tagged(View view) {
        List<View> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view.getTag(AppContext.getInstance().tagKey) instanceof UiItem) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(tagged(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The first TextView under root whose text, trimmed, is text. */
    protected static View find(View root, String text) {
        // The text is trimmed before comparing; the search is depth-first and returns the first
        // match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    protected static int focusId(Activity a) {
        View v = a.getWindow().getCurrentFocus();
        return v == null ? -1 : v.getId();
    }

    /** The fragment the view pager shows (its page lies at the pager's scroll position). */
    protected static Fragment shown(IndexActivity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Null when no fragment's page lies exactly at the scroll position, as during a page
            // change.
            if (f.getView() != null && f.getView().getParent() == pager && f.getView().getLeft() == pager.getScrollX()) {
                return f;
            }
        }
        return null;
    }

    /** Titles of the page items (UiItems) bound to the views under view. */
    protected static List<String> titles(View view) {
        List<String> out = new ArrayList<>();
        Object tag = view.getTag(AppContext.getInstance().tagKey);
        if (tag instanceof UiItem && ((UiItem) tag).getTitle().length() > 0) {
            out.add(((UiItem) tag).getTitle());
        }
        // Goes down only below views that hold no UiItem, so titles inside a tagged item are not
        // counted; unlike tagged, visibility is not checked.
        for (int i = 0; !(tag instanceof UiItem) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(titles(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
