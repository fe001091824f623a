/*
 * Single-method callback whose three values let a receiver compute a share, such as 512 of 2048
 * bytes giving 25 percent, or show indeterminate progress while the length is -1.
 */
package obvelor.com.mangaauto.ui.page.core.listener;

/**
 * Gets the bytes read so far of a response body (ProgressResponseBody). contentLength is -1 when
 * the server did not tell it; done is true once the body is read to its end.
 */
public interface ProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
