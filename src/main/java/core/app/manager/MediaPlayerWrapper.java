/*
 * Plays URLs through one android.media.MediaPlayer drawn on a SurfaceView. The wrapper registers
 * as the surface's callback, keeps the current SurfaceHolder and re-binds it to the player
 * whenever the surface is created or destroyed. play() creates the player when needed, resets it
 * and prepares it asynchronously. onPrepared then starts playback, and the listener hears each
 * step. After release() the next play() builds a fresh player.
 */
package core.app.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.basis.util.HttpClient;
import app.basis.util.Logger;
import core.app.callback.MediaPlayerListener;

/**
 * 在SurfaceView上播放视频的 android.media.MediaPlayer 封装，播放事件通知 MediaPlayerListener
 */
public class MediaPlayerWrapper implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    private static final String TAG = MediaPlayerWrapper.class.getName();

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayerListener listener;
    private MediaPlayer mediaPlayer;

    public MediaPlayerWrapper(SurfaceView surfaceView, MediaPlayerListener listener) {
        this.listener = listener;
        attach(surfaceView);
    }

    /**
     * Registers the callback again on the view that is already held.
     */
    public void attach() {
        attach(surfaceView);
    }

    /**
     * 绑定(新的)显示窗口
     */
    public void attach(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        surfaceView.getHolder().addCallback(this);
        // When the surface already exists, surfaceCreated will not fire for this newly added
        // callback, so the holder is taken now.
        if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
            surfaceHolder = surfaceView.getHolder();
        }
    }

    /**
     * 创建播放器
     */
    public void init() {
        if (mediaPlayer != null) {
            // The old player is released before it is replaced, which frees its native resources.
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        // If there is no surface yet, the display is attached later in surfaceCreated.
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    public void play(Context context, String url) {
        try {
            Logger.debug(TAG, "play:" + url);
            if (mediaPlayer == null) {
                init();
            }
            // reset returns the player to the idle state, where setDataSource is accepted, so a
            // new URL can replace one that is playing.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(HttpClient.rewrite(url)));
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            // Returns at once. Playback begins in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error(TAG, "play()异常:" + e.getMessage());
            // Any failure during setup reaches the listener as MEDIA_ERROR_UNKNOWN with extra 0,
            // the same path a player error takes.
            listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * 设置播放窗口位置和大小(已换算的像素)
     */
    public void setLayout(int x, int y, int width, int height) {
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        // A view that has no layout params yet gets RelativeLayout params, which support margins.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        // Params without margins take the new size but ignore x and y.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = x;
            ((ViewGroup.MarginLayoutParams) params).topMargin = y;
        }
        surfaceView.setLayoutParams(params);
    }

    public int getDuration() {
        // Returns 0 while no player exists.
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field makes the getters return their defaults and lets play() create a
            // new player.
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The order is: the listener is told the player is prepared, playback starts, then
        // onPlayStarted follows.
        listener.onPrepared();
        mp.start();
        listener.onPlayStarted();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.onPlayCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        listener.onError(what, extra);
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        listener.onInfo(what, extra);
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching the display stops the player from drawing on a destroyed surface.
        // surfaceCreated attaches the next one.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
