package obvelor.com.mangaauto.ui.main.tabs;

import obvelor.com.mangaauto.data.db.entity.HTChap;

/**
 * Chapter callbacks; onChapterLongClicked is the only one without a chapter argument.
 */
public interface ChapterListener {
    void onDeleteDownloadClicked(HTChap chap);
    void onChapterClicked(HTChap chap);
    void onChapterLongClicked();
}
