/*
 * Single callback that receives the selected HTManga.
 */
package obvelor.com.mangaauto.ui.main.tabs;

import obvelor.com.mangaauto.data.db.entity.HTManga;

public interface MangaListener {
    void onMangaSelected(HTManga manga);
}
