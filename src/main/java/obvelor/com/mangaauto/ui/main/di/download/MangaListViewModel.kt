/*
 * Loads manga lists from the DAOs and writes each result into the one mangas LiveData, with load
 * failures going to errors. Each load method subscribes to a DAO Flowable observed on the main
 * thread, so whichever stream is active can push a fresh list after data changes. The removal
 * methods change a flag and write the manga back, or ask DownloadManager to delete downloads,
 * inside an Rx chain. Every subscription is handed to addDisposable.
 */
package obvelor.com.mangaauto.ui.main.di.download

import androidx.lifecycle.MutableLiveData
import app.ui.extensions.observeOnMainCompletable
import app.ui.extensions.observeOnMainFlowable
import io.reactivex.Completable
import io.reactivex.Flowable
import javax.inject.Inject
import app.favorite.FavoriteRepository
import app.ui.base.BaseViewModel
import timber.log.Timber
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.dao.ChapterDao
import obvelor.com.mangaauto.data.db.dao.MangaDao
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager

class MangaListViewModel : BaseViewModel(), AppComponent.Injectable {
    @Inject
    lateinit var mangaRepository: MangaDao

    @Inject
    lateinit var chapterRepository: ChapterDao

    @Inject
    lateinit var downloadManager: DownloadManager

    /**
     * All three load methods write here. If more than one is started, their emissions overwrite
     * each other.
     */
    val mangas: MutableLiveData<List<HTManga>> = MutableLiveData()

    /**
     * Receives the error from whichever load stream fails.
     */
    val errors: MutableLiveData<Throwable> = MutableLiveData()

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    fun removeFromRecent(htManga: HTManga) {
        // The flag is set on the passed object before the write, so the update stores the new
        // value.
        htManga.setIsRecent(false)
        // fromCallable runs the update once on subscription and emits its return value, which the
        // subscriber logs.
        val disposable = Flowable.fromCallable {
            mangaRepository.updateManga(htManga)
        }
            .observeOnMainFlowable()
            .subscribe {
                Timber.d("manga favorite updated + $it")
            }
        addDisposable(disposable)
    }

    fun removeFromFavorites(htManga: HTManga) {
        htManga.setIsFavorite(false)
        // The shared FavoriteRepository is updated separately from the database row written below.
        FavoriteRepository.getInstance().removeFavorite(htManga)
        val disposable = Flowable.fromCallable {
            mangaRepository.updateManga(htManga)
        }
            .observeOnMainFlowable()
            .subscribe {
                Timber.d("manga favorite updated + $it")
            }
        addDisposable(disposable)
    }

    fun loadDownloadedChapters() {
        // The DAO stream may emit again when downloads change. Each id list triggers a fresh manga
        // query, and drops the query of the list before.
        val disposable = chapterRepository.getDownloadedMangaIds()
            .switchMap { ids ->
                if (ids.isEmpty()) {
                    // An empty id list gives an empty list without a query, so the fragment shows
                    // its no-data view.
                    Flowable.just(ArrayList<HTManga>())
                } else {
                    mangaRepository.getMangasByIds(ids)
                }
            }
            .observeOnMainFlowable()
            .subscribe({ mangas ->
                Timber.d("download ${mangas.size}")
                // A mutable copy is posted; the fragment copies it again before updating the
                // adapter.
                this.mangas.value = mangas.toMutableList()
            }, { error ->
                errors.value = error
            }, { Timber.d("onCompleted") })

        addDisposable(disposable)
    }

    fun loadFavorites() {
        val disposable = mangaRepository.getFavoriteMangas()
            .observeOnMainFlowable()
            .subscribe({ mangas ->
                Timber.d("favorite ${mangas.size}")
                this.mangas.value = mangas.toMutableList()
            }, { error ->
                errors.value = error
            }, { Timber.d("onCompleted") })

        addDisposable(disposable)
    }

    fun loadRecent() {
        val disposable = mangaRepository.getRecentMangas()
            .observeOnMainFlowable()
            .subscribe({ mangas ->
                Timber.d("recent ${mangas.size}")
                this.mangas.value = mangas.toMutableList()
            }, { error ->
                errors.value = error
            }, { Timber.d("onCompleted") })

        addDisposable(disposable)
    }

    fun deleteDownloadedChapters(manga: HTManga){
        Timber.d("deleteAllDownloadedChapterOfManga + ${manga.title}")
        // deleteManga runs when the chain is subscribed, and the Completable completes only after
        // it returns.
        val disposable = Completable.create{
            downloadManager.deleteManga(manga)
            it.onComplete()
        }
            .observeOnMainCompletable()
            .subscribe {
                Timber.d("Delete manga complete")
            }
        addDisposable(disposable)
    }
}
