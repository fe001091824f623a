package obvelor.com.mangaauto.data.db.dao;

import java.util.List;

import io.reactivex.g_2;
import io.reactivex.k_2;

import obvelor.com.mangaauto.data.db.entity.HTManga;

public interface MangaDao {

    long insertManga(HTManga manga);

    g_2<List<HTManga>> getAllMangas();

    g_2<List<HTManga>> observeAllMangas();

    /**
     * Only this lookup is wrapped in k_2; getMangaByUrl takes the same url but returns g_2.
     */
    k_2<HTManga> observeMangaByUrl(String url);

    int updateManga(HTManga manga);

    g_2<List<HTManga>> getMangasByIds(List<Long> ids);

    g_2<HTManga> getMangaByUrl(String url);
}
