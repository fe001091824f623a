package obvelor.com.mangaauto.data.db.dao

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.entity.HTImage

class ImageRepositoryImpl(val database: AppDb) : ImageDao {
    override fun deleteImages(images: List<HTImage>) {
        database.imageDao()
                .deleteImages(images)
    }

    /**
     * The insert runs on each subscription, on the subscribing thread, and emits one list of ids and
     * completes; an exception thrown inside create reaches subscribers as onError.
     */
    override fun insertImages(images: List<HTImage>): Flowable<List<Long>> {
        return Flowable.create({ emitter ->
            emitter.onNext(
                    database.imageDao()
                            .insertImages(images).blockingFirst())
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * If the source completes without emitting, subscribers get an empty list instead.
     */
    override fun observeImagesByChapterId(chapterId: Long): Flowable<List<HTImage>> {
        return database.imageDao().observeImagesByChapterId(chapterId)
                .distinctUntilChanged()
                .defaultIfEmpty(ArrayList())
    }

    override fun updateImages(images: List<HTImage>) {
        database.imageDao().updateImages(images)
    }

    override fun getImagesByChapterId(chapterId: Long): Flowable<List<HTImage>> {
        return database.imageDao()
                .getImagesByChapterId(chapterId)
    }

}
