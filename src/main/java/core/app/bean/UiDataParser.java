package core.app.bean;

import com.priterel.dance.model.ConfigBean;

import java.lang.reflect.Field;
import java.util.ArrayList;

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
        ArrayList<UiItem> list = new ArrayList<UiItem>();
        for (int i = 0; uiData != null && i < uiData.length(); i++) {
            if (uiData.optJSONObject(i) != null) {
                list.add(new UiItem(uiData.optJSONObject(i)));
            }
        }
        return list;
    }

    public static VideoItem parseVideo(JSONObject video) {
        return new VideoItem(video);
    }

    public static ArrayList<VideoItem> parseVideoList(JSONArray videoList) {
        ArrayList<VideoItem> list = new ArrayList<VideoItem>();
        for (int i = 0; videoList != null && i < videoList.length(); i++) {
            if (videoList.optJSONObject(i) != null) {
                list.add(new VideoItem(videoList.optJSONObject(i)));
            }
        }
        return list;
    }

    public static ArrayList<AlbumItem> parseAlbums(JSONArray pageList) {
        ArrayList<AlbumItem> list = new ArrayList<AlbumItem>();
        for (int i = 0; pageList != null && i < pageList.length(); i++) {
            if (pageList.optJSONObject(i) != null) {
                list.add(new AlbumItem(pageList.optJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * 用config中与ConfigBean公有字段同名的值填充ConfigBean
     */
    public static void parseConfig(ConfigBean configBean, JSONObject config) {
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
                    field.setInt(configBean, config.optInt(name, field.getInt(configBean)));
                } else if (type == float.class) {
                    field.setFloat(configBean, (float) config.optDouble(name, field.getFloat(configBean)));
                }
            } catch (Exception e) {
                Logger.error(UiDataParser.class.getName(), "parseConfig()异常:" + name + "," + e.getMessage());
            }
        }
    }
}
