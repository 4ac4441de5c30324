/*
 * Checks the page framework against /server/data.json as it is served from dance.server. One test
 * fetches every page's layout over HttpClient and compares the PageBean, UiDataParser's UiItems
 * and their VideoItems field by field with the data file. One checks HttpClient.rewrite with the
 * dance.server property set and then cleared. One loads page 3 through PageLoader into a
 * RelativeLayout and checks each view's tag, its place scaled from a 1280 by 720 design to the
 * display, and D-pad focus moves. The first and last test need the config that programConfig waits
 * for.
 */
package core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.priterel.dance.AppTestBase;
import com.priterel.dance.model.ConfigBean;
import com.priterel.dance.tv.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

import app.basis.util.HttpClient;
import app.basis.util.PageLoader;
import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.bean.VideoItem;
import core.app.callback.JsonCallback;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;

/** The page framework over what the stand-in server serves from data.json. */
public class PageFrameworkTest extends AppTestBase {

    /**
     * Reads the same classpath resource that the server answers from, so expected values and
     * served values share one source.
     */
    private static JSONObject data() throws Exception {
        try (InputStream in = PageFrameworkTest.class.getResourceAsStream("/server/data.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Searches the videos array by id in order and returns null when no video has that id.
     */
    private static JSONObject video(JSONObject data, String id) throws Exception {
        JSONArray videos = data.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("id").equals(id)) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }

    /** Starts the program and waits for the config it loads from the server. */
    private static ConfigBean programConfig() throws Exception {
        // The config arrives after setup, so anything that uses getLoadPageinfoUrl must wait here
        // first.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the config", () -> AppContext.getInstance().getConfig().getLoadPageinfoUrl() != null);
        return AppContext.getInstance().getConfig();
    }

    /**
     * The request params that HttpClient and PageLoader take here are only pageId, as a string.
     */
    private static Bundle page(String id) {
        Bundle params = new Bundle();
        params.putString("pageId", id);
        return params;
    }

    @Test
    public void everyPageLayoutParsesAsTheDataFileHoldsIt() throws Exception {
        ConfigBean config = programConfig();
        JSONObject data = data();
        JSONObject pages = data.getJSONObject("pages");
        for (Iterator<String> ids = pages.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject spec = pages.getJSONObject(id);
            // The one-element array lets the callback store the response, and the wait below polls
            // it.
            JSONObject[] got = new JSONObject[1];
            HttpClient.request(config.getLoadPageinfoUrl(), page(id), r -> got[0] = r);
            waitUntil("page " + id, () -> got[0] != null);

            PageBean bean = new PageBean(got[0].getJSONObject("pageData"));
            assertEquals(Integer.parseInt(id), bean.getPageId());
            // optInt gives 0 when the data file has no focusId, which is the default the server
            // sends.
            assertEquals(id, spec.optInt("focusId"), bean.getDefaultFocusId());
            // Missing keys read as empty strings through optString, the same default the server's
            // str() fills in.
            String[][] fields = {{"className", bean.getClassName()}, {"reserve", bean.getReserve()},
                    {"params", bean.getParams()}, {"backgroundUrl", bean.getBackgroundUrl()}};
            for (String[] key : fields) {
                assertEquals(id + " " + key[0], spec.optString(key[0]), key[1]);
            }

            // A page with no ui array must parse to zero items.
            JSONArray ui = spec.optJSONArray("ui") == null ? new JSONArray() : spec.getJSONArray("ui");
            List<UiItem> items = UiDataParser.parse(got[0].optJSONArray("uiData"));
            assertEquals(id, ui.length(), items.size());
            for (int i = 0; i < ui.length(); i++) {
                JSONObject s = ui.getJSONObject(i);
                UiItem item = items.get(i);
                String at = "page " + id + " item " + s.getInt("viewid");
                // Items are compared by index, so the parser must keep the served order.
                assertEquals(at, s.getInt("viewid"), item.getViewId());
                // The data file's focusid key is checked against getName.
                String[][] strings = {{"type", item.getType()}, {"viewtype", item.getViewType()},
                        {"action", item.getAction()}, {"focusid", item.getName()}, {"title", item.getTitle()},
                        {"params", item.getParams()}, {"classname", item.getClassName()}, {"url", item.getUrl()},
                        {"imagepath", item.getImagePath()}, {"grouptag", item.getGroupTag()}};
                for (String[] key : strings) {
                    assertEquals(at + " " + key[0], s.optString(key[0]), key[1]);
                }
                // pageid falls back to the page's own id when an item omits it, as the server
                // fills it in; topageid falls back to 0.
                assertEquals(at, s.optInt("pageid", Integer.parseInt(id)), item.getPageId());
                assertEquals(at, s.optInt("topageid"), item.getToPageId());
                // pos holds left, top, width and height, in that order and unscaled in the bean.
                JSONArray pos = s.getJSONArray("pos");
                int[] place = {item.getLeft(), item.getTop(), item.getWidth(), item.getHeight()};
                for (int k = 0; k < 4; k++) {
                    assertEquals(at + " pos", pos.getInt(k), place[k]);
                }
                VideoItem video = item.getVideo();
                // An item carries a VideoItem exactly when its data-file entry has a video key.
                assertEquals(at, s.has("video"), video != null);
                if (video != null) {
                    JSONObject v = video(data, s.getString("video"));
                    assertEquals(at, v.getString("id"), video.getId());
                    assertEquals(at, v.getString("title"), video.getTitle());
                    assertEquals(at, v.getInt("isfree") == 1, video.isFree());
                    // The file name is the id plus .mp4, so id 101 gives 101.mp4; the URL is
                    // checked only by that ending.
                    assertEquals(at, v.getString("id") + ".mp4", video.getFileName());
                    assertTrue(at, video.getVideoUrl().endsWith("/" + v.getString("id") + ".mp4"));
                }
            }
        }
    }

    @Test
    public void rewriteMovesUrlsToTheSettingKeepingPathAndQueryAndLeavesThemWhenUnset() {
        // The expected URL is built from the current dance.server value, so it holds whatever port
        // or loopback address the server got.
        String server = System.getProperty("dance.server");
        String url = "http://203.0.113.10:8082/fitnessNEW/ott_loadvideo.jsp?pageId=6&pageIndex=2";
        assertEquals(server + "/fitnessNEW/ott_loadvideo.jsp?pageId=6&pageIndex=2", HttpClient.rewrite(url));
        assertEquals(server + "/index/gcw", HttpClient.rewrite("https://api.dance.example/index/gcw"));
        // With the property cleared, the URL must come back unchanged; the finally block restores
        // it so that later tests keep their server.
        System.clearProperty("dance.server");
        try {
            assertEquals(url, HttpClient.rewrite(url));
        } finally {
            System.setProperty("dance.server", server);
        }
    }

    @Test
    public void loadedPageViewsCarryTheirItemsAtScaledPlacesAndFocusMovesByDirection() throws Exception {
        programConfig();
        // A plain Activity with a RelativeLayout hosts the page, so what is checked comes only
        // from PageLoader and FocusManager.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        FocusManager focusManager = new FocusManager(activity, null);
        JSONObject[] got = new JSONObject[1];
        new PageLoader().loadPage(activity, container, focusManager, page("3"), null, new JsonCallback() {
            @Override
            public void onResult(JSONObject response) {
                got[0] = response;
            }
        });
        // The wait needs the callback, at least one child and a finished layout pass, because
        // getLeft and getWidth read zero before layout.
        waitUntil("page 3 laid out", () -> got[0] != null && container.getChildCount() > 0 && !container.isLayoutRequested());

        // Design coordinates are 1280 by 720, so on a display 1920 pixels wide sx is 1.5 and a
        // left of 100 becomes 150.
        float sx = activity.getResources().getDisplayMetrics().widthPixels / 1280f;
        float sy = activity.getResources().getDisplayMetrics().heightPixels / 720f;
        JSONArray ui = data().getJSONObject("pages").getJSONObject("3").getJSONArray("ui");
        // Each ui entry must produce exactly one child, found by its viewid.
        assertEquals(ui.length(), container.getChildCount());
        for (int i = 0; i < ui.length(); i++) {
            JSONObject s = ui.getJSONObject(i);
            JSONArray pos = s.getJSONArray("pos");
            View view = container.findViewById(s.getInt("viewid"));
            UiItem item = (UiItem) view.getTag(AppContext.getInstance().tagKey);
            assertEquals(s.getInt("viewid"), item.getViewId());
            assertEquals(s.getString("title"), item.getTitle());
            // Each value is scaled and rounded on its own, so a width of 200 at an sx of 1.5 must
            // come out as 300.
            assertEquals(Math.round(pos.getInt(0) * sx), view.getLeft());
            assertEquals(Math.round(pos.getInt(1) * sy), view.getTop());
            assertEquals(Math.round(pos.getInt(2) * sx), view.getWidth());
            assertEquals(Math.round(pos.getInt(3) * sy), view.getHeight());
        }

        // 301 302 303 on a row, 304 under 301
        container.findViewById(301).requestFocus();
        // The moves run in sequence, each starting from where the previous one left focus.
        int[][] moves = {{KeyEvent.KEYCODE_DPAD_RIGHT, 302}, {KeyEvent.KEYCODE_DPAD_DOWN, 304}, {KeyEvent.KEYCODE_DPAD_UP, 301}};
        for (int[] move : moves) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, move[0]));
            // findFocus returns the focused descendant, whose view id is the item's viewid.
            assertEquals(move[1], container.findFocus().getId());
        }
    }
}
