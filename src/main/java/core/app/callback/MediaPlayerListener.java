/*
 * Receives MediaPlayerWrapper's events: onPrepared comes before playback starts, and onPlayStarted
 * right after start.
 */
package core.app.callback;

/**
 * MediaPlayerWrapper 的播放事件回调
 */
public interface MediaPlayerListener {

    void onPrepared();

    void onError(int what, int extra);

    void onPlayStarted();

    void onInfo(int what, int extra);

    void onPlayCompletion();
}
