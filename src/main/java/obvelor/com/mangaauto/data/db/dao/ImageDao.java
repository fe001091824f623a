package obvelor.com.mangaauto.data.db.dao;

import java.util.List;

import io.reactivex.g_2;

import obvelor.com.mangaauto.data.db.entity.HTImage;

/**
 * Unlike ChapterDao, the insert here returns its ids wrapped in g_2 rather than directly.
 */
public interface ImageDao {
    g_2<List<HTImage>> getImagesByChapterId(long id);

    g_2<List<Long>> insertImages(List<HTImage> images);

    g_2<List<HTImage>> observeImagesByChapterId(long id);

    void deleteImages(List<HTImage> images);
}
