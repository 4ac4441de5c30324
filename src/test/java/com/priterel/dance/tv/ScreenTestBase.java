package com.priterel.dance.tv;

import android.app.Activity;
import android.content.Intent;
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

/**
 * Screens opened from the index page or from the items of the served pages, and keys on the view of a page item.
 */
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

    /** From the index page: OK on the item titled title, and the screen it starts. */
    protected static Activity open(IndexActivity index, String title) throws Exception {
        ok(index, title);
        return launch(started(1).get(0));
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
