package com.priterel.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WebActivityTest extends PagesTestBase {
    /**
     * The loaded URL keeps this path but begins with the dance.server system property, as the
     * checks below expect.
     */
    private static final String PAGE = "http://api.dance.example/web/activity.html";

    @Test
    public void theUrlExtraOrTheDataUrisUrlIsLoadedAndWithoutOneThePageCloses() throws Exception {
        WebActivity a = (WebActivity) launch(page("WebActivity", "url", PAGE));
        assertEquals(System.getProperty("dance.server") + "/web/activity.html", shadowOf(a.webView).getLastLoadedUrl());

        // Uri.encode keeps the nested URL as one query value; the link's url must win over the
        // extra's old.html.
        Intent link = page("WebActivity", "url", "http://api.dance.example/web/old.html")
                .setData(Uri.parse("dance://web?home=1&url=" + Uri.encode(PAGE)));
        WebActivity b = (WebActivity) launch(link);
        assertEquals(System.getProperty("dance.server") + "/web/activity.html", shadowOf(b.webView).getLastLoadedUrl());

        WebActivity none = (WebActivity) launch(page("WebActivity"));
        assertEquals("数据错误，请稍后重试~", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void anInvalidUrlIsToldAndNotLoaded() throws Exception {
        WebActivity a = (WebActivity) launch(page("WebActivity", "url", "not a url"));
        assertEquals("数据格式错误，请稍后重试~", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // A null last-loaded URL shows the WebView was never asked to load anything.
        assertNull(shadowOf(a.webView).getLastLoadedUrl());
    }

    @Test
    public void theClosedPageLeavesTheListOfLivePages() throws Exception {
        // setup() runs create, start and resume, after which the page must be listed; destroy must
        // remove it.
        ActivityController<WebActivity> c = Robolectric.buildActivity(WebActivity.class, page("WebActivity", "url", PAGE)).setup();
        assertTrue(BaseActivity.getInstance().activities.contains(c.get()));
        c.pause().stop().destroy();
        assertFalse(BaseActivity.getInstance().activities.contains(c.get()));
    }
}
