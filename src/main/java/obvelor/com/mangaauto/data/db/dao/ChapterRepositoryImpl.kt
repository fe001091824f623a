/*
 * Implements ChapterDao by delegating every operation to the chapter DAO from AppDb. This lets
 * DatabaseModule hand out this class wherever a ChapterDao is required.
 */
package obvelor.com.mangaauto.data.db.dao

import io.reactivex.Flowable
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.entity.HTChap

/**
 * Each call forwards to database.chapterDao() with no caching or scheduling of its own, so the
 * thread a call runs on is chosen by the caller.
 */
class ChapterRepositoryImpl(private val database: AppDb) : ChapterDao {
    override fun getChaptersByMangaId(mangaId: Long): Flowable<List<HTChap>> {
        // chapterDao() is looked up on every call rather than stored, so this class keeps no state
        // beyond the database reference.
        return database.chapterDao()
                .getChaptersByMangaId(mangaId)
    }

    /**
     * Runs synchronously on the calling thread, because the result is returned directly rather
     * than wrapped in a Flowable.
     */
    override fun insertChapters(chapters: List<HTChap>): List<Long> {
        return database.chapterDao()
                .insertChapters(chapters)
    }

    /**
     * Also synchronous and returns nothing, so failures surface as exceptions thrown to the
     * caller.
     */
    override fun deleteChapters(chapters: List<HTChap>) {
        database.chapterDao()
                .deleteChapters(chapters)
    }

    override fun observeChaptersByMangaId(mangaId: Long): Flowable<List<HTChap>> {
        return database.chapterDao()
                .observeChaptersByMangaId(mangaId)
    }

    override fun getAllChapterIds(): Flowable<List<Long>> {
        return database.chapterDao().getAllChapterIds()
    }

    override fun getDownloadedMangaIds(): Flowable<List<Long>> {
        return database.chapterDao().getDownloadedMangaIds()
    }

    override fun insertChapter(chapter: HTChap): Int {
        return database.chapterDao()
                .insertChapter(chapter)
    }


}
