package obvelor.com.mangaauto.data.db.dao;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import obvelor.com.mangaauto.data.db.entity.HTManga;

public interface MangaDao {

    long insertManga(HTManga manga);

    Flowable<List<HTManga>> getAllMangas();

    Flowable<List<HTManga>> observeFavoriteMangas();

    /**
     * Only this lookup is wrapped in Maybe; getMangaByUrl takes the same url but returns Flowable.
     */
    Maybe<HTManga> observeMangaByUrl(String url);

    int updateManga(HTManga manga);

    Flowable<List<HTManga>> getMangasByIds(List<Long> ids);

    Flowable<HTManga> getMangaByUrl(String url);

    Flowable<List<HTManga>> getFavoriteMangas();

    Flowable<List<HTManga>> getRecentMangas();
}
