/*
 * Single callback that receives the chosen HTGenre.
 */
package obvelor.com.mangaauto.ui.main.tabs;

import obvelor.com.mangaauto.data.db.entity.HTGenre;

public interface GenreListener {
    void onGenreSelected(HTGenre genre);
}
