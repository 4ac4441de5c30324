/*
 * Adds a watch record to the JSON list stored under "history". It first removes every earlier
 * entry with the same video id, so each video appears once and the newest is last. It then writes
 * the whole list back as JSON.
 */
package com.priterel.dance.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.priterel.dance.model.WatchHistoryModel;

import java.util.Iterator;
import java.util.List;

/**
 * 观看历史：按播放顺序存入 history 列表(同一视频只留最近一次)，观看历史页倒序显示
 */
public class SaveHistoryUtil {
    public static void save(String videoId, String url, String name) {
        List<WatchHistoryModel> list = SharedPreferencesUtil.getList("history", WatchHistoryModel.class);
        for (Iterator<WatchHistoryModel> it = list.iterator(); it.hasNext(); ) {
            // TextUtils.equals treats two nulls as equal, so a null id also replaces earlier
            // null-id entries.
            if (TextUtils.equals(it.next().v_id, videoId)) {
                it.remove();
            }
        }
        WatchHistoryModel model = new WatchHistoryModel();
        model.v_id = videoId;
        model.v_url = url;
        model.v_name = name;
        list.add(model);
        SharedPreferencesUtil.put("history", new Gson().toJson(list));
    }
}
