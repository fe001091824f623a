/*
 * Single-method callback that hands the affected HTImage back, so the receiver knows which page to
 * fetch again.
 */
package obvelor.com.mangaauto.ui.page.core.listener;

import obvelor.com.mangaauto.data.db.entity.HTImage;

/**
 * Told by a page when its image should be fetched again (its retry button, or a page bound while
 * its last fetch failed for want of a connection).
 */
public interface PageImageClickListener {
    void onRetry(HTImage page);
}
