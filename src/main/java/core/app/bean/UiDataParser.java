/*
 * Turns server JSON into bean objects. The list parsers share one generic loop that builds an item
 * from each JSON object through a constructor reference. parseConfig copies config values into the
 * same-named public fields of a ConfigBean by reflection. The list parsers return an empty list
 * for a null array, and entries they cannot use are skipped rather than reported.
 */
package core.app.bean;

import com.priterel.dance.model.ConfigBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

import app.basis.util.Logger;

/**
 * 服务器返回数据的解析
 */
public class UiDataParser {

    /**
     * 解析uiData为控件信息列表
     */
    public static ArrayList<UiItem> parse(JSONArray uiData) {
        return parseList(uiData, UiItem::new);
    }

    public static VideoItem parseVideo(JSONObject video) {
        return new VideoItem(video);
    }

    public static ArrayList<VideoItem> parseVideoList(JSONArray videoList) {
        return parseList(videoList, VideoItem::new);
    }

    public static ArrayList<AlbumItem> parseAlbums(JSONArray pageList) {
        return parseList(pageList, AlbumItem::new);
    }

    /**
     * 数组中每个对象生成一项
     */
    private static <T> ArrayList<T> parseList(JSONArray array, Function<JSONObject, T> make) {
        ArrayList<T> list = new ArrayList<T>();
        // A null array ends the loop at once, so the result is an empty list rather than null.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped: [{..}, 5, {..}] yields two items.
            if (object != null) {
                list.add(make.apply(object));
            }
        }
        return list;
    }

    /**
     * 用config中与ConfigBean公有字段同名的值填充ConfigBean
     */
    public static void parseConfig(ConfigBean configBean, JSONObject config) {
        // getFields returns public fields only, inherited ones included, so private fields of
        // ConfigBean are never filled.
        for (Field field : configBean.getClass().getFields()) {
            String name = field.getName();
            if (config == null || !config.has(name)) {
                continue;
            }
            try {
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(configBean, config.optString(name));
                } else if (type == int.class) {
                    // The field's current value is the fallback, so a key that is present but not
                    // numeric leaves the field unchanged. Fields of any type other than String,
                    // int and float are ignored.
                    field.setInt(configBean, config.optInt(name, field.getInt(configBean)));
                } else if (type == float.class) {
                    field.setFloat(configBean, (float) config.optDouble(name, field.getFloat(configBean)));
                }
            } catch (Exception e) {
                // A failure is logged for that field alone, and the loop goes on with the next
                // field.
                Logger.error(UiDataParser.class.getName(), "parseConfig()异常:" + name + "," + e.getMessage());
            }
        }
    }
}
