package com.priterel.dance.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.priterel.dance.AppTestBase;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import core.app.bean.UiItem;
import core.app.manager.AppContext;

/**
 * Screens opened from the index page: a device of its own for each test (its serial is the user id the stand-in
 * server keeps favourites, check-ins and plays under), the index page, and keys on the view of a page item.
 */
public abstract class ScreenTestBase extends AppTestBase {
    private static int devices;

    /** A new device (user) for this test; returns its id. */
    protected static String newUser() {
        String serial = "tv" + System.nanoTime() + "-" + ++devices;
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
        return serial;
    }

    @After
    public void resetDevice() {
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", Build.UNKNOWN);
    }

    /** The launcher's way in, up to the index page with its first fragment. */
    protected static IndexActivity index() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        IndexActivity a = (IndexActivity) launch(started(1).get(0));
        waitUntil("the index page", () -> texts(a.findViewById(R.id.video_layout)).contains("爵士入门")
                && a.getWindow().getCurrentFocus() != null && a.getWindow().getCurrentFocus().getId() == 201);
        return a;
    }

    /** Moves focus to the item titled title on screen a and presses OK there. */
    protected static void ok(Activity a, String title) throws InterruptedException {
        item(a, title).requestFocus();
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** From the index page: OK on the item titled title, and the screen it starts. */
    protected static Activity open(IndexActivity index, String title) throws Exception {
        ok(index, title);
        return launch(started(1).get(0));
    }

    /** Key presses as the system delivers them: down and up to the activity, which sees the window's focus. */
    protected static void press(Activity a, int... codes) throws InterruptedException {
        for (int code : codes) {
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                shadowOf(a).setCurrentFocus(a.getWindow().getCurrentFocus());
                a.dispatchKeyEvent(new KeyEvent(action, code));
                shadowOf(Looper.getMainLooper()).idle();
            }
            runFor(100);
        }
    }

    /** The shown view that holds the page item titled title. */
    protected static View item(Activity a, String title) {
        for (View v : tagged(a.getWindow().getDecorView())) {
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
}
