/*
 * Callback for a tapped manga entry; the second method also passes the tapped View.
 */
package obvelor.com.mangaauto.ui.main.home;

import android.view.View;

import obvelor.com.mangaauto.data.db.entity.HTManga;

public interface MangaClickListener {

    void onMangaClick(HTManga manga);

    void onMangaClickWithView(HTManga manga, View view);
}
