/*
 * Single-method callback, so a lambda can stand wherever a progress value is reported.
 */
package obvelor.com.mangaauto.ui.page.core.listener;

/**
 * Gets a page image's download progress in percent. Called on the downloading thread.
 */
public interface DownloadProgressListener {
    void onProgress(int progress);
}
