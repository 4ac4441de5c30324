package com.priterel.dance.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.priterel.dance.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import app.basis.util.ActionDispatcher;
import core.app.bean.UiItem;
import core.app.manager.AppContext;

/** Support for the content screens' tests: the program's start, the items of the served pages, keys and focus. */
public abstract class ScreenTestBase extends AppTestBase {
    private static Activity main;

    /** The program's start: the launcher screen loads the config and starts the index page. */
    protected static void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        started(1);
    }

    /** The item titled title on page pageId, as the stand-in server serves the page's layout. */
    protected static UiItem item(String pageId, String title) throws Exception {
        String url = System.getProperty("dance.server") + "/fitnessNEW/ott_loadpageinfo.jsp?pageId=" + pageId;
        try (InputStream in = new URL(url).openStream()) {
            JSONArray ui = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next()).getJSONArray("uiData");
            for (int i = 0; i < ui.length(); i++) {
                if (title.equals(ui.getJSONObject(i).optString("title"))) {
                    return new UiItem(ui.getJSONObject(i));
                }
            }
        }
        throw new AssertionError("no item " + title + " on page " + pageId);
    }

    /** The intent that the program builds for that item (ActionDispatcher's href). */
    protected static Intent intentOf(String pageId, String title) throws Exception {
        ActionDispatcher.dispatch(main, item(pageId, title), null, null);
        return started(1).get(0);
    }

    /** Opens the screen that the item leads to, as Android starts it. */
    protected static Activity open(String pageId, String title) throws Exception {
        return launch(intentOf(pageId, title));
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

    /** Moves the focus to view and presses OK on it. */
    protected static void ok(Activity a, View view) throws InterruptedException {
        view.requestFocus();
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** Titles of the page items (UiItems) bound to the views under view. */
    protected static List<String> titles(View view) {
        List<String> out = new ArrayList<>();
        Object tag = view.getTag(AppContext.getInstance().tagKey);
        if (tag instanceof UiItem && ((UiItem) tag).getTitle().length() > 0) {
            out.add(((UiItem) tag).getTitle());
        }
        for (int i = 0; !(tag instanceof UiItem) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(titles(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
