package obvelor.com.mangaauto.data.db.dao;

import java.util.List;

import io.reactivex.Flowable;

import obvelor.com.mangaauto.data.db.entity.HTChap;

/**
 * Inserts and deletes return plain values, while every read comes back wrapped in Flowable.
 */
public interface ChapterDao {
    List<Long> insertChapters(List<HTChap> chapters);

    /**
     * This returns an int, unlike insertChapters, which returns a list of Long ids.
     */
    int insertChapter(HTChap chapter);

    Flowable<List<HTChap>> getChaptersByMangaId(long id);

    void deleteChapters(List<HTChap> chapters);

    Flowable<List<HTChap>> observeChaptersByMangaId(long mangaId);

    Flowable<List<Long>> getAllChapterIds();

    Flowable<List<Long>> getDownloadedMangaIds();
}
