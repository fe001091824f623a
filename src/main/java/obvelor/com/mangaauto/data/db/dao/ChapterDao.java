package obvelor.com.mangaauto.data.db.dao;

import java.util.List;

import io.reactivex.g_2;

import obvelor.com.mangaauto.data.db.entity.HTChap;

/**
 * Inserts and deletes return plain values, while every read comes back wrapped in g_2.
 */
public interface ChapterDao {
    List<Long> insertChapters(List<HTChap> chapters);

    /**
     * This returns an int, unlike insertChapters, which returns a list of Long ids.
     */
    int insertChapter(HTChap chapter);

    g_2<List<HTChap>> getChaptersByMangaId(long id);

    void deleteChapters(List<HTChap> chapters);

    g_2<List<HTChap>> observeChaptersByMangaId(long mangaId);

    g_2<List<Long>> getAllChapterIds();
}
