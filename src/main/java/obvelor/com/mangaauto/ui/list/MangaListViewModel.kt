/*
 * Fetches one page of mangas at a time from MangaScraper and posts each result to LiveData for the
 * fragment. currentUrl holds the URL of the next page to load: it starts as
 * MangaScraper.latestUrl, can be replaced through setUrl, and after each page becomes the result's
 * tag. A null tag ends paging, hasMore is posted as false, and later calls do nothing.
 */
package obvelor.com.mangaauto.ui.list

import androidx.lifecycle.MutableLiveData
import app.logging.AppLogger
import app.ui.extensions.observeOnMainFlowable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import javax.inject.Inject
import app.di.MangaScraper
import app.ui.base.BaseViewModel
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.entity.HTManga

class MangaListViewModel : BaseViewModel(), AppComponent.Injectable {
    @Inject
    lateinit var mangaScraper: MangaScraper

    val mangaListLiveData = MutableLiveData<List<HTManga>>()
    val hasMoreLiveData = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<Throwable>()
    /**
     * Null means no further page; both loaders skip their request then.
     */
    var currentUrl : String? = MangaScraper.latestUrl

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    fun setUrl(url: String){
        currentUrl = url
    }

    /**
     * Uses loadMangaListWithFields, whereas loadMangaList picks between the page and ranked
     * requests.
     */
    fun searchManga() {
        currentUrl?.let {
            var flowable = mangaScraper.loadMangaListWithFields(it)
            var disposable = flowable.observeOnMainFlowable()
                .subscribe(Consumer{
                        AppLogger.debug("${(it!!.arr as MutableList<*>).size}")
                    if (it.arr is MutableList<*>) {
                        // Posted before hasMore, which lets the fragment append the page before it
                        // re-adds the spinner.
                        mangaListLiveData.value = it.arr as MutableList<HTManga>
                    }

                    currentUrl = it.tag
                    hasMoreLiveData.value = currentUrl != null
                }, Consumer{
                        // currentUrl stays unchanged on error, so the next call requests the same
                        // page again.
                        errorLiveData.value = it
                }, Action { AppLogger.debug("onCompleted") })
            addDisposable(disposable)
        }
    }

    fun loadMangaList(type: Int) {
        currentUrl?.let {
            // Type 1 loads a plain manga page; every other type loads ranked mangas.
            var flowable = when(type){
                1 -> mangaScraper.loadMangaPage(it)
                else -> mangaScraper.loadRankedMangas(it)
            }
            var disposable = flowable.observeOnMainFlowable()
                .subscribe(Consumer{
                    AppLogger.debug("${(it!!.arr as MutableList<*>).size}")
                    if (it.arr is MutableList<*>) {
                        mangaListLiveData.value = it.arr as MutableList<HTManga>
                    }

                    currentUrl = it.tag
                    hasMoreLiveData.value = currentUrl != null
                }, Consumer{
                    errorLiveData.value = it
                }, Action { AppLogger.debug("onCompleted") })
            // The subscription is handed to addDisposable so BaseViewModel tracks it.
            addDisposable(disposable)
        }
    }

}
