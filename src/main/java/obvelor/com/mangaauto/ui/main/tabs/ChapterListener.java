package obvelor.com.mangaauto.ui.main.tabs;

import obvelor.com.mangaauto.data.db.entity.HTChap;

/**
 * Chapter callbacks; onChaptersCleared is the only one without a chapter argument.
 */
public interface ChapterListener {
    void onChapterSelected(HTChap chap);
    void onChapterDownloaded(HTChap chap);
    void onChaptersCleared();
}
