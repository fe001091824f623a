/*
 * Backs a manga's chapter screen: it reads the stored manga and its chapters through the DAOs,
 * scrapes fresh details and images through mangaScraper, and publishes the results through
 * LiveData and adultWarning. refreshManga starts the main path. The stored row is read by URL,
 * then loadMangaInfo scrapes the details, and checkMangaExists either inserts the manga with all
 * its chapters or copies the stored user state onto it, updates the row and adds only the chapters
 * the database lacks. Both branches end in fetchMangaFromDb, which posts the stored manga and,
 * once per refresh, starts loadChaptersFromDb to regroup the chapters by group index. The flags
 * mangaSynced and fetchedFromServer limit the scrape and the chapter subscription to one each per
 * refresh, and every subscription is passed to addDisposable.
 */
package obvelor.com.mangaauto.ui.main.chapter

import androidx.lifecycle.MutableLiveData
import app.ui.extensions.observeOnMainCompletable
import app.ui.extensions.observeOnMainFlowable
import app.di.MangaScraper
import app.ui.base.EventSubject
import app.ui.base.BaseViewModel
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.Callable
import timber.log.Timber
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.dao.ChapterDao
import obvelor.com.mangaauto.data.db.dao.ImageDao
import obvelor.com.mangaauto.data.db.dao.MangaDao
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.manager.AppManager
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager

/**
 * The lateinit scraper, DAOs and managers are set in inject(appComponent). They must be set before
 * any other method runs, or reading them throws UninitializedPropertyAccessException.
 */
class ChapterViewModel : BaseViewModel(), AppComponent.Injectable {

    lateinit var mangaScraper: MangaScraper

    /**
     * Set once fetchMangaFromDb has started loadChaptersFromDb for a stored manga, so later reads
     * of the same manga do not open a second chapter subscription. refreshManga clears it.
     */
    var mangaSynced: Boolean = false
    /**
     * Set once refreshManga has started a server scrape through loadMangaInfo, so further
     * emissions of the stored-manga query do not scrape again. refreshManga clears it.
     */
    var fetchedFromServer: Boolean = false

    lateinit var mangaRepository: MangaDao

    lateinit var chapterRepository: ChapterDao

    lateinit var imageRepository: ImageDao

    lateinit var downloadManager: DownloadManager

    lateinit var appManager: AppManager

    /**
     * Holds the latest subscription from fetchChapterImages, so the next call can cancel the
     * previous one and the consumer can end it once images are found.
     */
    var imageDisposable: Disposable? = null
        private set

    val mangaLiveData: MutableLiveData<HTManga> = MutableLiveData<HTManga>()

    val mangaError: MutableLiveData<Throwable> = MutableLiveData<Throwable>()

    val chapterLiveData: MutableLiveData<HTChap> = MutableLiveData<HTChap>()

    /**
     * Chapters keyed by group index: groups 1 to 6 plus any from Config MoreStream. Each list is
     * sorted, and it is empty when the group has no stored chapters.
     */
    val chaptersLiveData: MutableLiveData<HashMap<Int, MutableList<HTChap>>> = MutableLiveData<HashMap<Int, MutableList<HTChap>>>()

    val chapterError: MutableLiveData<Throwable> = MutableLiveData<Throwable>()

    /**
     * Emits true at most once per ViewModel, from checkAdultWarning.
     */
    val adultWarning = EventSubject<Boolean>()

    /**
     * Add list of new chapters
     */
    private fun insertChapters(manga: HTManga) {
        // The whole insert runs inside the emitter, which emits one count and then completes.
        val insertChapterFlowable = Flowable.create<Int>({ emitter ->
            val chapters = ArrayList<HTChap>()
            // Loop through chapters of manga
            for (groupIndex in manga.chaptersByStream.keys) {
                // chaptersByStream maps a group index to that group's chapters. The manga id is copied
                // onto each chapter here, so it must already hold the id assigned by insertManga.
                manga.chaptersByStream[groupIndex]?.forEach {
                    it.idManga = manga.id
                    chapters.add(it)
                }
            }

            // Sorted by HTChap's natural ordering across all groups at once, since the list mixes
            // every group.
            chapters.sort()

            // A manga with no chapters emits 0 without calling the DAO. Otherwise the count is the
            // size of what insertChapters returns: for example, 12 collected chapters give 12.
            emitter.onNext(if (chapters.size > 0) chapterRepository.insertChapters(chapters).size else 0)

            emitter.onComplete()

        }, BackpressureStrategy.BUFFER)

        // Results and failures are only logged; nothing from this insert reaches LiveData.
        val insertDisposable = insertChapterFlowable
            .observeOnMainFlowable()
            .subscribe(
                { added -> Timber.d("$added chapter added") },
                { throwable -> Timber.d(throwable.message) },
                { Timber.d("Complete") }
            )

        addDisposable(insertDisposable)
    }

    /**
     * Takes the freshly scraped manga and chooses between insert and update by the stored row
     * found for its URL.
     */
    private fun checkMangaExists(manga: HTManga) {

        //Check if Manga exists in DB

        // An opened manga is stored as a recent one, whether it is inserted or updated.
        manga.isRecent = true
        // A manga without a URL cannot be matched, so it is neither inserted nor updated.
        if (manga.url != null) {
            val mangaObserver = mangaRepository
                .observeMangaByUrl(manga.url!!)
                .toFlowable()

            val checkExistManga = mangaObserver
                .observeOnMainFlowable()
                .subscribe(
                    object : Consumer<HTManga> {
                        override fun accept(dbManga: HTManga) {
                            // An id of 0 or less means no stored row matched. That case inserts
                            // the manga, which also stores every scraped chapter.
                            if (dbManga.id <= 0) {
                                // Manga not exist in DB
                                insertManga(manga)
                            } else {   //Manga Exist in DB
                                // Add dbManga's data
                                manga.id = dbManga.id
                                // The favorite flag and reading position live in the stored row.
                                // They are copied onto the scraped object before the update writes
                                // it back; otherwise they would be overwritten by the scrape's
                                // values.
                                manga.isFavorite = dbManga.isFavorite
                                manga.chapReading = dbManga.chapReading
                                manga.serverReading = dbManga.serverReading

                                // Only the stored id and these three fields survive; every other
                                // field of the row comes from the scrape.
                                updateMangaThenRefresh(manga)
                            }
                        }
                    },
                    { throwable -> Timber.d(throwable.message) },
                    { Timber.d("Complete") }
                )

            addDisposable(checkExistManga)
        }
    }

    /**
     * Inserts the manga's chapters that are not in the database yet
     */
    private fun queueMissingChapters(manga: HTManga) {
        // The diff runs inside map on each emission of the chapter query. If the query emits again
        // after the insert, the counts then match and nothing more is added.
        val queueChapterDisposable = chapterRepository
            .observeChaptersByMangaId(manga.id)
            .map(object : Function<List<HTChap>, List<Long>> {
                override fun apply(dbChapters: List<HTChap>): List<Long> {

                    val htChapMap = HashMap<Int, ArrayList<HTChap>>()

                    // Groups 1 to 6 are always checked; Config MoreStream adds extra group
                    // indexes.
                    val groups = arrayListOf(1, 2, 3, 4, 5, 6)
                    if(Config.getInstance().MoreStream.size>0){
                        groups.addAll(Config.getInstance().MoreStream)
                    }
                    for (g in groups) {
                        htChapMap[g] = ArrayList()
                    }

                    // A stored chapter whose group is not in that list is left out and does not
                    // count toward the stored size.
                    for (chap in dbChapters) {
                        htChapMap[chap.group]?.add(chap)
                    }

                    val chaptersToAdd = ArrayList<HTChap>()

                    for (groupIndex in groups) {
                        // A group the scrape does not contain is skipped, so its stored chapters
                        // stay untouched.
                        val htChapWithGroupIndex = manga.chaptersByStream[groupIndex]

                        if (htChapWithGroupIndex != null) {

                            // The site lists the newest first: oldest first, the entries past the
                            // stored count are the new ones.
                            val oldestFirst = htChapWithGroupIndex.reversed()

                            val htChapFromDb = htChapMap[groupIndex]

                            if (htChapFromDb != null) {
                                // Check for added chapter
                                if (oldestFirst.size > htChapFromDb.size) {
                                    // Example: with 3 stored chapters and 5 scraped (c5 to c1,
                                    // newest first), oldestFirst is c1 to c5, so indices 3 and 4
                                    // add c4 and c5. The match is by count only. When the scrape
                                    // has the same number of chapters or fewer, nothing is added
                                    // and no stored indexOfGroup is refreshed.
                                    for (i in htChapFromDb.size until oldestFirst.size) {
                                        chaptersToAdd.add(oldestFirst[i])
                                    }
                                    // the stored chapters take their current positions, after the new ones
                                    for (stored in htChapFromDb) oldestFirst.find { it.url == stored.url }?.let {
                                        stored.indexOfGroup = it.indexOfGroup
                                        // Each matched stored chapter is written back through
                                        // insertChapter inside map, before the new chapters are
                                        // inserted.
                                        chapterRepository.insertChapter(stored)
                                    }
                                }
                            }
                        }
                    }

                    // New chapters come straight from the scrape and carry no manga id until it is
                    // set here.
                    for (chapter in chaptersToAdd) {
                        chapter.idManga = manga.id
                    }

                    // Called even when chaptersToAdd is empty. The returned list goes to the
                    // subscriber, which only logs its size.
                    return chapterRepository.insertChapters(chaptersToAdd)
                }
            })
            .observeOnMainFlowable()
            .subscribe(
                { added -> Timber.d("${added.size} chapter added") },
                { throwable -> Timber.d(throwable.message) },
                { Timber.d("Complete") }
            )

        addDisposable(queueChapterDisposable)

    }

    /**
     * Inserts the manga into the database, then its chapters
     *
     * @param manga manga to be inserted
     */
    private fun insertManga(manga: HTManga) {
        Timber.d(manga.title.toString())

        // The Long returned by insertManga becomes the manga's id. It must be set before
        // insertChapters, which copies it onto every chapter.
        val insertDisposable = Flowable.create<Long>({ emitter ->
            emitter.onNext(mangaRepository.insertManga(manga))
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)
            .observeOnMainFlowable()
            .subscribe(
                object : Consumer<Long> {
                    override fun accept(id: Long) {
                        manga.id = id
                        insertChapters(manga)
                        // The stored manga is read once (getMangaByUrl does not re-emit), so it is
                        // read again now that its row exists; that also starts its chapters.
                        fetchMangaFromDb(manga)

                        // Posts the scraped object with its new id directly, without waiting for
                        // fetchMangaFromDb's read.
                        mangaLiveData.value = manga
                    }
                },
                { throwable -> Timber.d(throwable.message) },
                { Timber.d("Complete") }
            )

        addDisposable(insertDisposable)
    }

    /**
     * Used when the manga already has a row: it updates the row, adds the missing chapters, then
     * reads the stored manga again.
     */
    private fun updateMangaThenRefresh(manga: HTManga) {
        Timber.d("${manga.title}  ${manga.id}")

        val updateDisposable = Flowable.create<Int>({ emitter ->
            //Update manga and fetch data

            emitter.onNext(mangaRepository.updateManga(manga))

            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)
            .flatMap(object : Function<Int, Flowable<Int>> {
                @Throws(Exception::class)
                override fun apply(count: Int): Flowable<Int> {
                    // Starts its own subscription as a side effect, after the update has run. The
                    // flatMap only passes the update count through.
                    queueMissingChapters(manga)
                    return Flowable.just(count)
                }
            })
            .observeOnMainFlowable()
            .subscribe(
                // read again: the stored manga is read once and does not re-emit on the update
                { _ -> fetchMangaFromDb(manga) },
                { throwable -> Timber.d(throwable.message) }
            )

        addDisposable(updateDisposable)
    }

    /**
     * The DAO's insert stream yields row ids, which are only logged; an error goes to chapterError
     * for the screen.
     */
    private fun insertImages(chap: HTChap) {
        val insertDisposable = imageRepository.insertImages(chap.listImage)
            .observeOnMainFlowable()
            .subscribe(object : Consumer<List<Long>> {
                @Throws(Exception::class)
                override fun accept(ids: List<Long>) {
                    Timber.d("Image add to DB = " + ids.size + " ")
                }
            }, object : Consumer<Throwable> {
                @Throws(Exception::class)
                override fun accept(throwable: Throwable) {
                    chapterError.value = throwable
                }
            }, object : Action {
                override fun run() {
                    Timber.d("onComplete")
                }
            })

        addDisposable(insertDisposable)
    }

    /**
     * function is called on the observeOnMainFlowable side, only when the update emits its count.
     */
    fun updateMangaThen(manga: HTManga, function: () -> Unit) {
        val updateDisposable = Flowable.fromCallable(object : Callable<Int> {
            @Throws(Exception::class)
            override fun call(): Int {
                return mangaRepository.updateManga(manga)
            }
        }).observeOnMainFlowable()
            .subscribe(object : Consumer<Int> {
                @Throws(Exception::class)
                override fun accept(count: Int) {
                    Timber.d("update Manga complete $count")
                    function()
                }
            })

        addDisposable(updateDisposable)
    }

    /**
     * The deletion runs inside the Completable's subscribe, and its completion is only logged.
     */
    fun deleteDownloadedChapter(chapter: HTChap) {
        val disposable = Completable.create(object : CompletableOnSubscribe {
            @Throws(Exception::class)
            override fun subscribe(emitter: CompletableEmitter) {
                downloadManager.deleteChapter(chapter)
                emitter.onComplete()
            }
        })
            .observeOnMainCompletable()
            .subscribe(object : Action {
                @Throws(Exception::class)
                override fun run() {
                    Timber.d("delete chapter success")
                }
            })

        addDisposable(disposable)
    }

    /**
     * Rebuilds chaptersLiveData on every emission of the chapter query. Through mangaSynced,
     * fetchMangaFromDb calls it once per refresh.
     */
    fun loadChaptersFromDb(manga: HTManga) {
        val listChapterObservable = chapterRepository.observeChaptersByMangaId(manga.id)

        val disposable = listChapterObservable
            .observeOnMainFlowable()
            .subscribe(object : Consumer<List<HTChap>> {
                @Throws(Exception::class)
                override fun accept(htChapters: List<HTChap>?) {
                    Timber.d("getListChaptersDb subscribe")

                    if (htChapters != null) {
                        // Every listed group gets a list, even an empty one; chapters in any other
                        // group are dropped.
                        val htChapMap = HashMap<Int, MutableList<HTChap>>()

                        val groups = arrayListOf(1, 2, 3, 4, 5, 6)

                        if(Config.getInstance().MoreStream.size>0){
                            groups.addAll(Config.getInstance().MoreStream)
                        }

                        for (g in groups) {
                            htChapMap[g] = ArrayList()
                        }

                        for (chap in htChapters) {
                            htChapMap[chap.group]?.add(chap)
                        }

                        // Each group is sorted separately with HTChap's natural ordering.
                        for (groupIndex in groups) {
                            htChapMap[groupIndex]?.let { it.sort() }
                        }

                        //Add to LiveData
                        chaptersLiveData.value = htChapMap
                    }
                }
            }, object : Consumer<Throwable> {
                @Throws(Exception::class)
                override fun accept(throwable: Throwable) {
                    Timber.d("onError")
                }
            }, object : Action {
                @Throws(Exception::class)
                override fun run() {
                    Timber.d("onComplete")
                }
            })

        addDisposable(disposable)
    }

    /**
     * Reads images from the database first and turns to the server only when none are stored.
     */
    fun fetchChapterImages(chapter: HTChap) {
        // Only one chapter's images are observed at a time. The previous subscription is cancelled
        // so it cannot post an older chapter.
        imageDisposable?.dispose()

        val chapDisposable = imageRepository.observeImagesByChapterId(chapter.id)
            .flatMap(object : Function<List<HTImage>, Flowable<HTChap>> {
                override fun apply(images: List<HTImage>): Flowable<HTChap> {
                    // listImage is replaced, not extended, on each emission, so a repeated
                    // emission does not double the images.
                    chapter.listImage.clear()

                    chapter.listImage.addAll(images)


                    return Flowable.just(chapter)
                }
            })
            .observeOnMainFlowable()
            .subscribe(object : Consumer<HTChap> {
                @Throws(Exception::class)
                override fun accept(chap: HTChap) {

                    // Once images exist, the chapter is posted and the subscription ends, so later
                    // image changes do not post it again.
                    if (chap.listImage.size > 0) {
                        //Load images from database

                        chapterLiveData.value = chap

                        if (imageDisposable != null && !imageDisposable!!.isDisposed) {
                            imageDisposable!!.dispose()
                        }

                    } else {
                        // The subscription stays open in this branch. loadChapterImages stores the
                        // scraped images, and if the image query emits again, the non-empty branch
                        // then posts the chapter.
                        loadChapterImages(chap)
                        //Load images from server
                    }
                }
            }, object : Consumer<Throwable> {
                @Throws(Exception::class)
                override fun accept(throwable: Throwable) {
                    chapterError.value = throwable
                }
            }, object : Action {
                @Throws(Exception::class)
                override fun run() {
                    Timber.d("onComplete")
                }
            })

        // Kept so the next fetchChapterImages call and the consumer above can cancel this
        // subscription.
        imageDisposable = chapDisposable
        addDisposable(chapDisposable)
    }

    fun updateChapter(chapter: HTChap) {
        val updateChapterDisposable = Completable.create(object : CompletableOnSubscribe {
            @Throws(Exception::class)
            override fun subscribe(emitter: CompletableEmitter) {
                // insertChapter also saves changes to an existing chapter, as queueMissingChapters
                // does for indexOfGroup.
                chapterRepository.insertChapter(chapter)
                emitter.onComplete()
            }
        })
            .observeOnMainCompletable()
            .subscribe(object : Action {
                @Throws(Exception::class)
                override fun run() {
                    Timber.d("update chapter complete")
                }
            })

        addDisposable(updateChapterDisposable)
    }

    /**
     * Clearing both flags allows one more scrape and one more chapter subscription for this
     * refresh.
     */
    fun refreshManga(manga: HTManga) {
        fetchedFromServer = false
        mangaSynced = false
        //Check if Manga existed in DB

        if (manga.url != null) {
            val storedMangaObserver = mangaRepository
                .observeMangaByUrl(manga.url!!)
                .toFlowable()

            val refreshDisposable = storedMangaObserver
                .observeOnMainFlowable()
                .doOnNext(object : Consumer<HTManga> {
                    // Runs on each emission of the stored-manga query. The stored manga is read
                    // and posted each time, and only the first emission starts the scrape, which
                    // later inserts or updates the row.
                    override fun accept(fetchedManga: HTManga) {
                        fetchMangaFromDb(manga)

                        if (!fetchedFromServer) {
                            //fetch server
                            loadMangaInfo(manga)
                            fetchedFromServer = true
                        }

                    }
                })
                .subscribe(
                    object : Consumer<HTManga> {
                        @Throws(Exception::class)
                        override fun accept(dbManga: HTManga) {

                            // Only logged; doOnNext has already driven the flow, and this check
                            // changes nothing.
                            if (dbManga.id > 0) {
                                Timber.d("Manga exist in DB")
                            } else {
                                Timber.d("Manga not exist in DB")
                            }
                        }
                    }
                )

            addDisposable(refreshDisposable)
        }
    }

    fun loadMangaInfo(manga: HTManga) {
        // Each manga the scraper emits goes through checkMangaExists; a scraping error is posted
        // to mangaError.
        val disposable = mangaScraper.loadMangaDetails(manga)
            .observeOnMainFlowable()
            .subscribe(
                object : Consumer<HTManga> {
                    override fun accept(loadedManga: HTManga) {
                        checkMangaExists(loadedManga)
                    }
                },
                object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        mangaError.value = throwable
                    }
                },
                object : Action {
                    override fun run() {
                        Timber.d("onComplete")
                    }
                }
            )
        addDisposable(disposable)
    }

    /**
     * Reads the stored manga by URL and posts it only when a row exists. A manga without a URL
     * does nothing.
     */
    fun fetchMangaFromDb(manga: HTManga) {
        Timber.e("getMangaInfoDb = " + manga.url)

        if (manga.url != null) {
            val fetchDisposable = mangaRepository.getMangaByUrl(manga.url!!)
                .doOnSubscribe({ _ -> Timber.e("subscribe") })
                .observeOnMainFlowable()
                .doOnNext(object : Consumer<HTManga> {
                    override fun accept(manga: HTManga) {
                        Timber.e("doOnNext = " + manga.id)
                        Timber.d("doOnNext isFetchFromServerBefore = " + fetchedFromServer)

                    }
                })
                .subscribe(object : Consumer<HTManga> {
                    @Throws(Exception::class)
                    override fun accept(manga: HTManga) {
                        Timber.d("subScribe")
                        Timber.d("${manga.title} ${manga.id}")

                        // Example: refreshManga, insertManga and updateMangaThenRefresh can each
                        // call this method. Only the first read with an id above 0 starts
                        // loadChaptersFromDb; later reads just post the manga.
                        if (manga.id > 0 && !mangaSynced) {
                            loadChaptersFromDb(manga)
                            mangaSynced = true
                        }

                        // No row yet gives an empty HTManga (id 0): it is not shown, as it would
                        // replace the screen's manga and spend the adult check on no genres.
                        if (manga.id > 0) mangaLiveData.value = manga
                    }
                })

            addDisposable(fetchDisposable)
        }
    }

    /**
     * Starts from appManager.isShowedAdultDialog in inject, so a dialog already shown skips the
     * check.
     */
    private var adultChecked = false
    fun checkAdultWarning(title: String?) {
        if (adultChecked) {
            return
        }
        // Set before the title test, so the first call uses up the check even with a null or
        // harmless title.
        adultChecked = true

        // Case-insensitive substring match: for example, a title containing "mature" triggers it
        // just as "Mature" does.
        if (title != null && (title.contains("Adult", ignoreCase = true) || title.contains("Mature", ignoreCase = true) || title.contains(
                "Smut", ignoreCase = true) || title.contains("18+", ignoreCase = true))) {
            adultWarning.onNext(true)
        }
    }

    /**
     * Records that the adult dialog was shown. This ViewModel reads the value into adultChecked
     * only in inject.
     */
    fun enableAppManager() {
        appManager.isShowedAdultDialog = true
    }

    fun updateManga(manga: HTManga) {
        val updateDisposable = Completable.create(object : CompletableOnSubscribe {
            @Throws(Exception::class)
            override fun subscribe(emitter: CompletableEmitter) {
                mangaRepository.updateManga(manga)
                emitter.onComplete()
            }
        })
            .observeOnMainCompletable()
            .subscribe(object : Action {
                @Throws(Exception::class)
                override fun run() {
                    Timber.d("update Manga complete")
                }
            })

        addDisposable(updateDisposable)
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
        // Must follow appComponent.inject, which sets the lateinit appManager read here.
        adultChecked = appManager.isShowedAdultDialog
    }

    /** Loads the chapter's images from the server, then inserts them into the DB. */
    fun loadChapterImages(chapter: HTChap) {
        // Each non-null chapter the scraper emits is stored with insertImages. Nothing is posted
        // from here: the screen gets the chapter only if an image query, such as the one in
        // fetchChapterImages, emits the stored images.
        val disposable = mangaScraper.loadChapterImages(chapter)
            .observeOnMainFlowable()
            .doOnNext(object : Consumer<HTChap> {
                override fun accept(chap: HTChap?) {
                    if (chap != null) {
                        insertImages(chap)
                    }
                }
            })
            .subscribe({ _ ->
            }, { e -> chapterError.value = e }, { Timber.d("onComplete") })

        addDisposable(disposable)
    }
}
