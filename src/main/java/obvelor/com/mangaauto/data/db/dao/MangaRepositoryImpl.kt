package obvelor.com.mangaauto.data.db.dao

import io.reactivex.Flowable
import io.reactivex.k_2
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.entity.HTManga

/**
 * Each call forwards to database.htMangaDao() with no caching or scheduling added here.
 */
class MangaRepositoryImpl(private val database: AppDb) : MangaDao {
    override fun getMangasByIds(listId: List<Long>): Flowable<List<HTManga>> {
        return database.htMangaDao().getMangasByIds(listId)
    }

    override fun observeAllMangas(): Flowable<List<HTManga>> {
        return database.htMangaDao().observeAllMangas()
    }

    override fun getAllMangas(): Flowable<List<HTManga>> {
        return database.htMangaDao().getAllMangas()
    }

    override fun observeMangaByUrl(url: String): k_2<HTManga> {
        return database.htMangaDao().observeMangaByUrl(url).a(HTManga())
    }

    /**
     * When no row matches url, a blank HTManga() is emitted instead of an empty stream, so callers
     * test the object rather than absence.
     */
    override fun getMangaByUrl(url: String): Flowable<HTManga> {
        return database.htMangaDao().getMangaByUrl(url).defaultIfEmpty(HTManga())
    }

    override fun updateManga(manga: HTManga): Int {
        return database.htMangaDao().insertManga(manga)
    }

    override fun insertManga(manga: HTManga): Long {
        return database.htMangaDao().updateManga(manga)
    }


}
