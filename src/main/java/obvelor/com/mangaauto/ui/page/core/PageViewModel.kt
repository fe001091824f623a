/*
 * Loads and saves what the chapter reader needs and publishes results through errorData,
 * chapterData and chapterListData. A chapter's images come from the image table first. Only when
 * none are stored does loadImagesFromNetwork fetch them through mangaScraper and insertImages
 * write them back, while the table subscription from loadChapterImages stays open. Chapter lists
 * for one group, chapter saves and manga updates run as separate RxJava jobs. Every subscription
 * is passed to addDisposable, and the @Inject fields are lateinit, so injection must happen before
 * any method that uses them.
 */
package obvelor.com.mangaauto.ui.page.core

import androidx.lifecycle.MutableLiveData
import app.ui.base.BaseViewModel
import app.di.MangaScraper
import app.logging.AppLogger
import app.ui.extensions.observeOnMainCompletable
import app.ui.extensions.observeOnMainFlowable
import app.ui.extensions.observeOnMainObservable
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import javax.inject.Inject
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.dao.ChapterDao
import obvelor.com.mangaauto.data.db.dao.ImageDao
import obvelor.com.mangaauto.data.db.dao.MangaDao
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga

class PageViewModel : BaseViewModel(), AppComponent.Injectable {
    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    @Inject
    lateinit var mangaScraper: MangaScraper

    @Inject
    lateinit var chapterRepository : ChapterDao

    @Inject
    lateinit var mangaRepository:MangaDao

    @Inject
    lateinit var imageRepository:ImageDao

    /**
     * loadChapterImages, loadImagesFromNetwork and insertImages post their stream errors here;
     * loadChaptersOfGroup only logs its own.
     */
    val errorData : MutableLiveData<Throwable> = MutableLiveData()
    val chapterData : MutableLiveData<HTChap> = MutableLiveData()
    val chapterListData : MutableLiveData<List<HTChap>> = MutableLiveData()

    /**
     * These handles let each subscriber dispose its own stream after the first useful emission;
     * each new call overwrites the handle.
     */
    var imageSubscription : Disposable?= null
    var chapterSubscription : Disposable? = null

    private fun insertImages(chap:HTChap){
        // Writes the images in chap.listImage to the image table and logs the size of each
        // emission.
        val insertDisposable = imageRepository.insertImages(chap.listImage).observeOnMainFlowable()
                .subscribe(Consumer {
                    AppLogger.debug("Image add to DB = ${it.size} ")
                },Consumer { errorData.value = it },Action{
                    AppLogger.debug("onComplete")
                })
        addDisposable(insertDisposable)
    }

    /**
     * The first non-empty emission publishes the chapter and ends the subscription. An empty
     * result starts loadImagesFromNetwork and leaves the subscription open.
     */
    fun loadChapterImages(chapter:HTChap){
        imageSubscription = imageRepository.observeImagesByChapterId(chapter.id)
                .flatMap(Function<List<HTImage>, Flowable<HTChap>> { t ->
                    chapter.listImage.clear()
                    chapter.listImage.addAll(t)
                    Flowable.just(chapter)
                })
                .observeOnMainFlowable()
                .subscribe(Consumer {
                    AppLogger.debug("ListListImageImage ${it.title} size = ${it.listImage.size}")
                    if (it.listImage.size > 0 ){
                        chapterData.value = it
                        // Disposing here stops later database changes from publishing the chapter
                        // again.
                        if (imageSubscription != null && !imageSubscription!!.isDisposed){
                            imageSubscription!!.dispose()
                        }
                    }else{
                        // nothing stored yet: fetch the images and save them
                        loadImagesFromNetwork(it)
                    }
                }, Consumer {
                    errorData.value = it
                },Action{
                    AppLogger.debug("onComplete")
                })
        imageSubscription?.let { addDisposable(it) }
    }

    fun updateChapter(chapter:HTChap){
        // Wraps the insertChapter call in a Completable so it runs as part of this subscription;
        // only completion is logged.
        val disposable =  Completable.create(CompletableOnSubscribe {
            chapterRepository.insertChapter(chapter)
            it.onComplete()
        }).observeOnMainCompletable()
                .subscribe(Action{
                    AppLogger.debug("update chapter complete")
                })

        addDisposable(disposable)
    }

    fun loadImagesFromNetwork(chapter: HTChap){
        val loadImagesDisposable = mangaScraper.loadChapterImages(chapter)
                .observeOnMainFlowable()
                .doOnNext(Consumer {
                    if (it != null){
                        insertImages(it)
                    }
                })
                .subscribe(Consumer {
                }, Consumer{
                    errorData.value = it
                },Action{
                    AppLogger.debug("onComplete")
                })
        addDisposable(loadImagesDisposable)
    }

    fun loadChaptersOfGroup(manga: HTManga,group:Int){
        // Like loadChapterImages, this keeps its subscription so it can end itself after the first
        // non-null list.
        chapterSubscription = chapterRepository.observeChaptersByMangaId(manga.id)
                .observeOnMainFlowable()
                .subscribe(Consumer {
                    if (it != null){
                        val listChapterByGroup :MutableList<HTChap> = mutableListOf()
                        it.forEach { chap->
                            if (chap.getGroup() == group){
                                listChapterByGroup.add(chap)
                            }
                        }
                        // Oldest first, the reverse of the manga screen's list (see chapterIndex in
                        // PageImageFragment), whatever order the rows come in.
                        listChapterByGroup.sortDescending()
                        chapterListData.value = listChapterByGroup
                        if (chapterSubscription != null && !chapterSubscription!!.isDisposed){
                            chapterSubscription!!.dispose()
                        }
                    }
                },Consumer {
                    AppLogger.debug("onError")
                },Action{
                    AppLogger.debug("onComplete")
                })

        chapterSubscription?.let { addDisposable(it) }
    }

    fun updateManga(manga: HTManga){
        // Wraps mangaRepository.updateManga in a buffered Flowable that emits the returned Int
        // once and then completes; the value is only logged.
        val disposable = Flowable.create(FlowableOnSubscribe<Int> {
            val id = mangaRepository.updateManga(manga)
            AppLogger.debug("updated id = $id")
            it.onNext(id)
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
                .observeOnMainFlowable()
                .subscribe(Consumer{
                    AppLogger.debug("update Manga complete")
                })
        addDisposable(disposable)
    }
}
