/*
 * Holds the screen's manga lists in LiveData and fills them from mangaScraper, and handles back
 * presses and syncing of favorites. Loading is chained: the first loadRanking result or error
 * calls loadPopularUpdates. A non-empty popular list then calls loadLatestManga and loadGenres.
 * inject must run before any loader or onBackPressed, because it fills the lateinit fields and
 * builds the stream that turns back presses into exitHint events. Favorites flow both ways between
 * FavoriteRepository and the local MangaDao. Every subscription is passed to addDisposable.
 */
package obvelor.com.mangaauto.ui.main

import androidx.lifecycle.MutableLiveData
import app.ui.extensions.observeOnMainFlowable
import app.ui.extensions.observeOnMainObservable
import app.favorite.FavoriteRepository
import app.di.MangaScraper
import app.ui.base.BaseViewModel
import app.ui.base.EventSubject
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Timed
import io.reactivex.subjects.PublishSubject
import app.logging.AppLogger
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.dao.MangaDao
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTGenre
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.manager.AppManager
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class MainViewModel : BaseViewModel(), AppComponent.Injectable {

    private val genres = MutableLiveData<List<HTGenre>>()

    private val latestMangas = MutableLiveData<List<HTManga>>()

    private val popularUpdates = MutableLiveData<List<HTManga>>()

    private val rankingMangas = MutableLiveData<List<HTManga>>()
    val urlPresent = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<Throwable>()
    val ratingPromptSignal = EventSubject<Boolean>()
    val forceUpdateSignal = EventSubject<Boolean>()

    /**
     * These public vals point to the same MutableLiveData objects as the private fields above, so
     * a write through either name reaches the same observers.
     */
    val genresLiveData: MutableLiveData<List<HTGenre>> = genres
    val latestMangaLiveData: MutableLiveData<List<HTManga>> = latestMangas
    val popularUpdateLiveData: MutableLiveData<List<HTManga>> = popularUpdates
    val rankingLiveData: MutableLiveData<List<HTManga>> = rankingMangas
    val exitHint = EventSubject<Boolean>()
    /**
     * Holds the URL of the next ranking page. It starts as MangaScraper.baseUrl and is replaced by
     * each result's tag; once it is null, loadRanking does nothing.
     */
    var currentUrl: String? = null
    val isFirstLoad: Boolean
        get() = _isFirstLoad
    /**
     * Set to false by the first ranking result or error, so the popular, latest and genres chain
     * starts once unless setFirstLoad(true) is called again.
     */
    private var _isFirstLoad = true

    fun setFirstLoad(firstLoad: Boolean) {
        _isFirstLoad = firstLoad
    }

    fun setUrl(url: String) {
        currentUrl = url
    }

    /**
     * Emits only when CurrentVersion is above 3: true if ForceUpdateMinVersion is also above 3,
     * else false. For example, CurrentVersion 5 with ForceUpdateMinVersion 3 emits false, and
     * CurrentVersion 3 emits nothing.
     */
    fun checkForceUpdate() {
        if (3 < Config.getInstance().CurrentVersion) {
            if (3 < Config.getInstance().ForceUpdateMinVersion) {
                forceUpdateSignal.onNext(true)
            } else {
                forceUpdateSignal.onNext(false)
            }
        }
    }

    /**
     * This and the next two fields are set by appComponent.inject(this) inside inject(); reading
     * them earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mangaScraper: MangaScraper

    @Inject
    lateinit var mangaRepository: MangaDao

    @Inject
    lateinit var appManager: AppManager

    /**
     * Runs before injection, so it reads the static MangaScraper.baseUrl rather than the injected
     * scraper.
     */
    init {
        currentUrl = MangaScraper.baseUrl
    }

    fun loadGenres() {
        val loadGenresFlowable = mangaScraper.loadGenres()
        // The consumers set LiveData.value directly, which is valid only on the main thread, so
        // results pass through observeOnMainFlowable first.
        val disposable = loadGenresFlowable.observeOnMainFlowable().subscribe(
            Consumer { t -> genresLiveData.value = t },
            Consumer { t -> errorLiveData.value = t },
            LoadGenresCompleteAction)

        addDisposable(disposable)
    }

    fun loadLatestManga() {
        val loadMangaFlowable = mangaScraper.loadLatestMangas()

        val disposable = loadMangaFlowable.observeOnMainFlowable()
            .subscribe(Consumer { t -> latestMangaLiveData.value = t },
                Consumer { t -> errorLiveData.value = t },
                LoadLatestCompleteAction)

        addDisposable(disposable)
    }

    fun loadPopularUpdates() {
        val loadMangaFlowable = mangaScraper.loadPopularMangas()

        val disposable = loadMangaFlowable.observeOnMainFlowable()
            .subscribe(Consumer { t ->
                popularUpdateLiveData.value = t
                // Only a non-null, non-empty popular list starts the latest and genres loads; an
                // empty list or an error leaves both unloaded.
                if (t != null && t.size > 0) {
                    loadLatestManga()
                    loadGenres()
                }
            },
                Consumer { t -> errorLiveData.value = t },
                LoadPopularCompleteAction)

        addDisposable(disposable)
    }

    fun loadRanking() {
        val url = currentUrl
        if (url != null) {
            val loadMangaFlowable = mangaScraper.loadMangaListWithFields(url)
            val disposable = loadMangaFlowable.observeOnMainFlowable()
                .subscribe(Consumer { t ->
                    AppLogger.debug("" + (t!!.arr as? MutableList<*>)?.size)
                    // Only a MutableList arr is published, and the cast does not check its
                    // elements; if arr is anything else, the ranking list stays unchanged but the
                    // URL below still advances.
                    if (t.arr is MutableList<*>) {
                        rankingLiveData.value = t.arr as MutableList<HTManga>
                    }
                    currentUrl = t.tag

                    // A null tag means there is no further page: urlPresent turns false and later
                    // loadRanking calls return without loading.
                    urlPresent.value = currentUrl != null

                    if (isFirstLoad) {
                        setFirstLoad(false)
                        loadPopularUpdates()
                    }
                }, Consumer<Throwable> { t ->
                    errorLiveData.value = t

                    // The error path starts the popular chain too, so a failed first ranking load
                    // does not block the other lists.
                    if (isFirstLoad) {
                        setFirstLoad(false)
                        loadPopularUpdates()
                    }

                }, LoadRankingCompleteAction)

            addDisposable(disposable)
        }
    }

    /**
     * This and the three Action objects below only log when their stream completes.
     */
    private object LoadRankingCompleteAction : Action {
        override fun run() {
            AppLogger.debug("onCompleted")
        }
    }

    private object LoadPopularCompleteAction : Action {
        override fun run() {
            AppLogger.debug("onCompleted")
        }
    }

    private object LoadLatestCompleteAction : Action {
        override fun run() {
            AppLogger.debug("onCompleted")
        }
    }

    private object LoadGenresCompleteAction : Action {
        override fun run() {
            AppLogger.debug("onCompleted")
        }
    }


    /**
     * Fed by onBackPressed and consumed by the stream built in inject; a PublishSubject drops
     * presses sent before that subscription exists.
     */
    private val backButtonClickSource = PublishSubject.create<Boolean>()


    fun onBackPressed() {
        // From the third counted launch on, unless the user opted out, a back press only emits
        // ratingPromptSignal. It returns without reaching the exit-timing stream.
        if (appManager.launchCount >= 3) {
            if (!appManager.dontShowAgain) {
                ratingPromptSignal.onNext(true)
                return
            }
        }
        backButtonClickSource.onNext(true)
    }

    /**
     * Disposed inside its own first emission, so the local favorites are pushed to
     * FavoriteRepository once per syncFavoriteManga call.
     */
    var syncSubscription: Disposable? = null
        private set
    fun syncFavoriteManga() {
        // Nothing syncs without a current user.
        if (FavoriteRepository.getInstance().currentUser != null) {
            FavoriteRepository.getInstance().loadFavorites { favorites: List<HTManga> ->
                AppLogger.debug("Favorite Manga size = " + favorites.size)
                // Pulls remote favorites: each one with a URL is looked up locally by URL and then
                // inserted or updated. This runs in the loadFavorites callback, so its order
                // relative to the push below is not fixed by this code.
                val flowable = Flowable.fromIterable(favorites)
                    .filter(HasUrlFilter)
                    .flatMap(Function<HTManga, Flowable<Unit>> { fManga ->
                        AppLogger.debug("check " + fManga.title)
                        // The !! cannot fail here because HasUrlFilter has removed null URLs. A
                        // local id of 0 or less is treated as a manga not yet stored, so the
                        // remote copy is inserted; otherwise the local row is updated.
                        mangaRepository.observeMangaByUrl(fManga.url!!).toFlowable().map(Function<HTManga, Unit> { lManga ->
                            if (lManga.id <= 0L) {
                                insertFavorite(fManga)
                            } else {
                                updateFavorite(lManga)
                            }
                        })
                    })

                // Only an onNext consumer is given, so an error in this chain has no handler here.
                val disposable = flowable.observeOnMainFlowable().subscribe(AddFavoriteDoneConsumer)
                addDisposable(disposable)
            }
            // Pushes every locally favorited manga to FavoriteRepository.
            syncSubscription = mangaRepository.observeFavoriteMangas().observeOnMainFlowable().subscribe(Consumer<List<HTManga>> { mangas ->
                syncSubscription?.dispose()
                for (manga in mangas) {
                    FavoriteRepository.getInstance().addFavorite(manga)
                }
                AppLogger.debug("sync to server size = " + mangas.size)
            }, SyncErrorConsumer)
            syncSubscription?.let { addDisposable(it) }
        }
    }

    /**
     * Marks the local entity as a favorite and writes it inside fromCallable, so the write runs on
     * subscription; the success consumer receives the Int that updateManga returns.
     */
    private fun updateFavorite(fManga: HTManga) {
        fManga.setIsFavorite(true)
        val flowable = Flowable.fromCallable(Callable {
            mangaRepository.updateManga(fManga)
        })
        val disposable = flowable.observeOnMainFlowable().subscribe(UpdateFavoriteSuccessConsumer, UpdateFavoriteErrorConsumer)
        addDisposable(disposable)
    }

    /**
     * Same as updateFavorite, but for a manga not stored locally; insertManga returns a Long.
     */
    private fun insertFavorite(fManga: HTManga) {
        fManga.setIsFavorite(true)
        val flowable = Flowable.fromCallable(Callable {
            mangaRepository.insertManga(fManga)
        })
        val disposable = flowable.observeOnMainFlowable().subscribe(AddFavoriteSuccessConsumer, AddFavoriteErrorConsumer)
        addDisposable(disposable)
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
        // Runs on every inject call, after injection so appManager is set; onBackPressed compares
        // this count with 3.
        appManager.incrementLaunchCount()
        // The 100 ms debounce merges rapid presses into one. Each remaining press emits
        // exitHint(false), and timeInterval measures the gap to the previous press. skip(1) drops
        // the first press, whose gap counts from subscription. Presses at 0 and 1500 ms emit
        // false, false, then true; presses at 0 and 2500 ms emit only false twice.
        val debouncedBackClicks = backButtonClickSource
            .debounce(100L, TimeUnit.MILLISECONDS)
        // the first press shows the hint; a second one within 2000 ms signals exit
        val disposable = debouncedBackClicks.observeOnMainObservable()
            .doOnNext(Consumer<Boolean> {
                AppLogger.debug("click again to exit")
                exitHint.onNext(false)
            })
            .timeInterval(TimeUnit.MILLISECONDS).skip(1L).filter(ClickIntervalFilter)
            .subscribe(Consumer<Timed<Boolean>> {
                exitHint.onNext(true)
            })

        addDisposable(disposable)
    }

    private object ClickIntervalFilter : Predicate<Timed<Boolean>> {
        override fun test(interval: Timed<Boolean>): Boolean {
            // The comparison is strict, so a gap of exactly 2000 ms does not signal exit.
            return interval.time() < 2000
        }
    }

    /**
     * This and the other Consumer objects below only log; failed favorite writes are not retried
     * or reported to the UI.
     */
    private object AddFavoriteSuccessConsumer : Consumer<Long> {
        @Throws(Exception::class)
        override fun accept(id: Long) {
            AppLogger.debug("add new favorite manga")
        }
    }

    private object UpdateFavoriteSuccessConsumer : Consumer<Int> {
        @Throws(Exception::class)
        override fun accept(count: Int) {
            AppLogger.debug("update favorite manga")
        }
    }

    private object UpdateFavoriteErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            AppLogger.debug("update favorite manga failed")
        }
    }

    private object AddFavoriteErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            AppLogger.debug("add new favorite manga failed")
        }
    }

    /**
     * Drops favorites without a URL, because the local lookup needs one.
     */
    private object HasUrlFilter : Predicate<HTManga> {
        override fun test(manga: HTManga): Boolean {
            return manga.url != null
        }
    }

    private object AddFavoriteDoneConsumer : Consumer<Unit> {
        override fun accept(unit: Unit) {
            AppLogger.debug("add new favorite manga done")
        }
    }

    private object SyncErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            AppLogger.debug("sync to server failed")
        }
    }
}
