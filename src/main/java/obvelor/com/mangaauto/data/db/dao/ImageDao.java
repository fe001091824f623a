package obvelor.com.mangaauto.data.db.dao;

import java.util.List;

import io.reactivex.Flowable;

import obvelor.com.mangaauto.data.db.entity.HTImage;

/**
 * Unlike ChapterDao, the insert here returns its ids wrapped in Flowable rather than directly.
 */
public interface ImageDao {
    Flowable<List<HTImage>> getImagesByChapterId(long id);

    Flowable<List<Long>> insertImages(List<HTImage> images);

    Flowable<List<HTImage>> observeImagesByChapterId(long id);

    void deleteImages(List<HTImage> images);

    void updateImages(List<HTImage> images);
}
