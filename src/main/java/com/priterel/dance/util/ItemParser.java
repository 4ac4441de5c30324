/*
 * Builds a playlist from a response: it parses the "uiData" array through UiDataParser and keeps
 * each item's video in order, skipping items without one.
 */
package com.priterel.dance.util;

import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.bean.VideoItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 从列表数据中取出各项的视频，作为播放列表
 */
public class ItemParser {

    public static ArrayList<VideoItem> parseVideoItems(JSONObject response) {
        ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
        for (UiItem item : UiDataParser.parse(response.optJSONArray("uiData"))) {
            if (item.getVideo() != null) {
                videos.add(item.getVideo());
            }
        }
        return videos;
    }
}
