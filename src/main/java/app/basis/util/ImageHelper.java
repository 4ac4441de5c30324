/*
 * Manages the selectable page backgrounds. loadBackground(url) fetches the list and replaces the
 * cached menu items, the settings page reads them through getMenuItems and stores the user's pick
 * with saveSelection, and loadBackground(ImageView, ...) shows the saved pick or the first item.
 * The list is a static field shared by all callers and stays empty until a fetch succeeds, so a
 * background can only be shown after the list has arrived. The choice is kept in a private
 * SharedPreferences file under the keys index and name.
 */
package app.basis.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.bumptech.glide.Priority;

import java.util.ArrayList;

import core.app.bean.MenuItem;
import core.app.callback.DataCallback;
import core.app.manager.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 背景图(主题)：从服务器取可选背景列表，保存用户在设置页的选择，把所选背景显示到页面上
 */
public class ImageHelper {
    private static final String PREFS_NAME = "background";
    private static final String KEY_INDEX = "index";
    private static final String KEY_NAME = "name";
    /**
     * Replaced as a whole by each successful fetch rather than changed in place, so a failed fetch
     * keeps the previous list.
     */
    private static ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

    /**
     * 请求可选背景列表，返回 {errorCode, background:[{index, name, imagePath}]}
     */
    public static void loadBackground(String url) {
        HttpClient.request(url, null, new DataCallback() {
            @Override
            public void onResult(JSONObject json) {
                try {
                    // Transport failures from HttpClient arrive as "-1" or an HTTP status, so any
                    // value other than "0", whether from the server or the transport, leaves the
                    // list unchanged.
                    if (!"0".equals(json.optString("errorCode"))) {
                        Logger.error(ImageHelper.class.getName(), "loadBackground:errorCode=" + json.optString("errorCode"));
                        return;
                    }
                    JSONArray array = json.getJSONArray("background");
                    ArrayList<MenuItem> items = new ArrayList<MenuItem>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        // An entry without an index takes its position in the array, and a missing
                        // name or imagePath becomes an empty string.
                        items.add(new MenuItem(item.optInt("index", i), item.optString("name"), item.optString("imagePath")));
                    }
                    menuItems = items;
                } catch (Exception e) {
                    Logger.error(ImageHelper.class.getName(), "loadBackground()异常:" + e.getMessage());
                }
            }
        });
    }

    /**
     * 可选背景列表(设置页的菜单项)
     */
    public static ArrayList<MenuItem> getMenuItems() {
        // Returns the static list itself, so callers get whichever list was current when they
        // called.
        return menuItems;
    }

    /**
     * 已保存的背景名称，没有时为 ""
     */
    public static String getSavedName(Context context) {
        return prefs(context).getString(KEY_NAME, "");
    }

    public static void saveSelection(Context context, int index, String name) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // Backgrounds are later matched by the stored name.
        prefs(context).edit().putInt(KEY_INDEX, index).putString(KEY_NAME, name).apply();
    }

    public static void loadImage(ImageView imageView, Context context, String url) {
        ImageLoader.getInstance().loadImage(context, imageView, url, Priority.NORMAL, ImageLoader.ImageType.BITMAP);
    }

    /**
     * 把已保存的背景(没有保存时为第一个)显示到控件上
     */
    public static void loadBackground(ImageView imageView, Context context, int type) {
        if (menuItems.isEmpty()) {
            Logger.error(ImageHelper.class.getName(), "loadBackground():没有背景数据");
            return;
        }
        MenuItem selected = menuItems.get(0);
        String name = getSavedName(context);
        // The loop does not stop at a match, so when several names match ignoring case, the last
        // one is used. With no match, the first item stays selected.
        for (MenuItem item : menuItems) {
            if (item.getName().equalsIgnoreCase(name)) {
                selected = item;
            }
        }
        // The image path is appended to the configured EPG base URL with no separator added, then
        // loaded through ImageLoader, which rewrites it.
        loadImage(imageView, context, AppContext.getInstance().getConfig().getEpgBaseUrl() + selected.getImagePath());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
