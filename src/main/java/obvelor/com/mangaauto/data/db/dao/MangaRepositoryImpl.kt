/*
 * Implements MangaDao by forwarding to the manga DAO from AppDb. Only the two URL lookups change
 * the result: they substitute an empty HTManga when the query finishes without a value, so
 * subscribers receive an item instead of bare completion.
 */
package obvelor.com.mangaauto.data.db.dao

import io.reactivex.Flowable
import io.reactivex.Maybe
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.entity.HTManga

/**
 * Each call forwards to database.mangaDao() with no caching or scheduling added here.
 */
class MangaRepositoryImpl(private val database: AppDb) : MangaDao {
    override fun getMangasByIds(ids: List<Long>): Flowable<List<HTManga>> {
        return database.mangaDao().getMangasByIds(ids)
    }

    override fun observeFavoriteMangas(): Flowable<List<HTManga>> {
        return database.mangaDao().observeFavoriteMangas()
    }

    override fun getAllMangas(): Flowable<List<HTManga>> {
        return database.mangaDao().getAllMangas()
    }

    override fun observeMangaByUrl(url: String): Maybe<HTManga> {
        // A url with no stored manga therefore arrives as a default-constructed HTManga rather
        // than as an empty Maybe.
        return database.mangaDao().observeMangaByUrl(url).defaultIfEmpty(HTManga())
    }

    override fun getMangaByUrl(url: String): Flowable<HTManga> {
        // On a Flowable the default is emitted only if the source completes with no items. A
        // source that stays open without emitting never yields it.
        return database.mangaDao().getMangaByUrl(url).defaultIfEmpty(HTManga())
    }

    /**
     * Blocks the calling thread and returns the inner DAO's Int result unchanged.
     */
    override fun updateManga(manga: HTManga): Int {
        return database.mangaDao().updateManga(manga)
    }

    override fun insertManga(manga: HTManga): Long {
        return database.mangaDao().insertManga(manga)
    }

    override fun getFavoriteMangas(): Flowable<List<HTManga>> {
        return database.mangaDao().getFavoriteMangas()
    }

    override fun getRecentMangas(): Flowable<List<HTManga>> {
        return database.mangaDao().getRecentMangas()
    }


}
