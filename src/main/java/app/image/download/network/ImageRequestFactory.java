/*
 * Turns a URL, a header set and an optional cache policy into an OkHttp request; GET and create
 * give the same result.
 */
package app.image.download.network;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Request;

/**
 * Builds the GET requests for page images. A null cacheControl leaves the request's caching as the
 * server says.
 */
public class ImageRequestFactory {

    public Request create(String url, Headers headers, CacheControl cacheControl) {
        // headers() replaces every header on the builder, so the given set becomes the whole
        // header list; the method stays the builder's default, GET.
        Request.Builder builder = new Request.Builder().url(url).headers(headers);
        if (cacheControl != null) builder.cacheControl(cacheControl);
        return builder.build();
    }

    public Request GET(String url, Headers headers, CacheControl cacheControl) {
        return create(url, headers, cacheControl);
    }
}
