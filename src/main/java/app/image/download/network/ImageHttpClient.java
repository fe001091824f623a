/*
 * Builds a single OkHttpClient per instance, with fixed timeouts and the builder's defaults for
 * everything else.
 */
package app.image.download.network;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The HTTP client page images are fetched with (the reader's ImageDownloader and the chapter
 * downloader). Each caller derives its own client from it for progress reporting.
 */
public class ImageHttpClient {
    public final OkHttpClient client;

    public ImageHttpClient(Context context) {
        // Connecting may take up to 15 seconds; a read that waits more than 30 seconds for data
        // fails with an exception.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }
}
