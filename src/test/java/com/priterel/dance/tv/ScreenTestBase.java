package com.priterel.dance.tv;

import android.app.Activity;
import android.content.Intent;

import com.priterel.dance.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import app.basis.util.ActionDispatcher;
import core.app.bean.UiItem;

/**
 * Screens opened from the index page or from the items of the served pages, and the toasts they show.
 */
public abstract class ScreenTestBase extends AppTestBase {
    /** The item titled title on page pageId, as the stand-in server serves the page's layout. */
    protected static UiItem item(String pageId, String title) throws Exception {
        // The layout is fetched from dance.server directly, not through the program, so the item
        // is what the server sends.
        String url = System.getProperty("dance.server") + "/fitnessNEW/ott_loadpageinfo.jsp?pageId=" + pageId;
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the whole body one token; an empty body makes next() throw
            // NoSuchElementException.
            JSONArray ui = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next()).getJSONArray("uiData");
            for (int i = 0; i < ui.length(); i++) {
                // The first item with that exact title wins; optString gives "" for an item with
                // no title, so it never matches a non-empty one.
                if (title.equals(ui.getJSONObject(i).optString("title"))) {
                    return new UiItem(ui.getJSONObject(i));
                }
            }
        }
        // Fails the test, naming the page, when no item has the title.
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
        return followStarted();
    }

    /** Waits for the toast that says text, then forgets the toasts shown so far. */
    protected static void toast(String text) throws InterruptedException {
        waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts keeps the next toast() call from matching this toast again.
        ShadowToast.reset();
    }
}
