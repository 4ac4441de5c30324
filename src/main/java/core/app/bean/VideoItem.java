/*
 * Holds one video's metadata parsed from a JSON object. Missing text keys become empty strings,
 * and the free flag accepts either a number or a boolean.
 */
package core.app.bean;

import org.json.JSONObject;

/**
 * 视频信息
 */
public class VideoItem {

    private String id;
    private String title;
    private String fileName;
    private boolean free;
    private String videoUrl;

    public VideoItem(JSONObject video) {
        id = video.optString("id", "");
        title = video.optString("title", "");
        fileName = video.optString("filename", "");
        // {"isfree":1} passes the first test. With {"isfree":true}, optInt falls back to 0 but
        // optBoolean returns true. A missing key gives false.
        free = video.optInt("isfree", 0) == 1 || video.optBoolean("isfree", false);
        videoUrl = video.optString("videourl", "");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isFree() {
        return free;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
