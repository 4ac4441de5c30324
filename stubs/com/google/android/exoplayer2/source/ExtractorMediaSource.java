// Stand-in for ExtractorMediaSource, which ExoPlayer 2.14.2 no longer has: hands on to ProgressiveMediaSource,
// the URL through HttpClient.rewrite (the dance.server setting) like the app's other HTTP.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;

import app.basis.util.HttpClient;

public final class ExtractorMediaSource {
    public static final class Factory {
        private final ProgressiveMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        public MediaSource createMediaSource(Uri uri) {
            return factory.createMediaSource(MediaItem.fromUri(HttpClient.rewrite(uri.toString())));
        }
    }
}
