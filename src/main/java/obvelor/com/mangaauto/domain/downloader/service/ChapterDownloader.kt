/*
 * Downloads the images of manga chapters to disk and records the results. Chapters arrive through
 * enqueueChapters as batches of DownloadTask on a relay. Once start has subscribed, each task goes
 * to downloadChapter, which resolves its image list, fetches each image through a
 * progress-reporting HTTP client, writes the bodies to files and reports to the notifier.
 * completeChapter then stores the chapter and its images. A task's state is set to 2 while it
 * downloads, 3 on completion and 4 on failure, and these values pick the path it takes. start must
 * run before enqueueing, because a PublishRelay keeps nothing for later subscribers.
 */
package obvelor.com.mangaauto.domain.downloader.service

import android.content.Context
import app.di.MangaScraper
import app.image.download.DiskImageCache
import app.image.download.network.ImageHttpClient
import app.image.download.network.ImageRequestFactory
import app.image.download.network.ProgressResponseBody
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import app.logging.AppLogger
import okhttp3.Call
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import obvelor.com.mangaauto.data.db.dao.ChapterDao
import obvelor.com.mangaauto.data.db.dao.ImageDao
import obvelor.com.mangaauto.data.db.dao.MangaDao
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.ui.page.core.listener.ProgressListener

class ChapterDownloader(
    private val context: Context,
    val pathProvider: DownloadPaths,
    val mangaScraper: MangaScraper,
    mangaRepository: MangaDao,
    private val chapterRepository: ChapterDao,
    private val imageRepository: ImageDao,
    val downloadNotifier: DownloadNotifier
) {

    /**
     * Guards start, stop and subscribe, and is volatile so that a change made on one thread is
     * seen on the others.
     */
    @Volatile
    private var subscribed = false
    /**
     * Holds the one relay subscription. clear disposes it, and start only subscribes again while
     * this is empty.
     */
    private val subscriptions = CompositeDisposable()

    private val chapterRelay = PublishRelay.create<List<DownloadTask>>()

    private val networkHelper = ImageHttpClient(context)
    private val httpClient = networkHelper.client
    private val requests = ImageRequestFactory()
    private val headers = Headers.Builder().add("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64)").build()
    private val fileSaver = DiskImageCache(context)

    /**
     * Returns false if the pipeline is already running. After stop has cleared the subscriptions,
     * a new one is created and true is returned.
     */
    fun start(): Boolean {
        if (subscribed) {
            return false
        }

        if (subscriptions.size() == 0) {
            subscribe()
        }

        return true
    }

    /**
     * Disposing the subscription cancels any downloads in flight, and doOnCancel in executeCall
     * passes that on to the HTTP call.
     */
    fun stop() {
        if (!subscribed) {
            return
        }
        subscribed = false
        subscriptions.clear()
    }

    private fun subscribe() {
        if (subscribed) return
        subscribed = true
        AppLogger.debug("initializeSubscription")
        subscriptions.clear()
        // Because flatMap is used, several chapters can download at the same time. downloadChapter
        // turns its own errors into a returned task, so the stream normally keeps running after
        // one chapter fails.
        val subscription = chapterRelay.flatMapIterable { it }
            .toFlowable(BackpressureStrategy.BUFFER)
            .flatMap {
                AppLogger.debug("chapter + ${it.chapter.title}")
                it.state = 2
                downloadChapter(it)
            }
            .subscribe(
                { completeChapter(it) },
                { AppLogger.debug("Exception ${it.message}") }
            )
        subscriptions.add(subscription)
    }


    /**
     * A null or empty list sends nothing. Three chapters, for example, become one batch of three
     * tasks in state 0.
     */
    fun enqueueChapters(chapters: List<HTChap>?) {
        val list = mutableListOf<DownloadTask>()
        chapters?.forEach { list.add(DownloadTask(it)) }
        if (list.count() > 0) chapterRelay.accept(list)
    }

    /**
     * Only tasks still in state 2 are saved and announced, so a task that the error path set to 4
     * is skipped here.
     */
    private fun completeChapter(task: DownloadTask) {
        if (task.state == 2) {
            task.state = 3
            AppLogger.debug("Complete download ${task.chapter.title}")
            task.chapter.downloaded = true
            chapterRepository.insertChapter(task.chapter)

            val images = task.images
            if (images != null) {
                // The first image's id decides for the whole list: 0 means the images are new and
                // get inserted, and any other id means they are updated.
                if (images[0].id == 0L) {
                    // The insert runs when subscribed here, and its outcome is only logged.
                    imageRepository.insertImages(images).subscribe({
                        AppLogger.debug("add Image to DB completed")
                    }, {
                        AppLogger.debug("add Image to DB fail : ${it.message}")
                    })
                } else {
                    imageRepository.updateImages(images)
                    AppLogger.debug("updated Images")
                }
            }
            downloadNotifier.showComplete(task)
        }
    }

    private fun downloadChapter(task: DownloadTask): Flowable<DownloadTask> {
        AppLogger.debug("downloadChapter")
        val queue: Flowable<List<HTImage>>
        AppLogger.debug("Chapter Folder: ${pathProvider.getChapterDir(task.chapter)}")

        // Images already on the task are reused. Otherwise they are read from the database, and
        // the scraper is asked only when the database has none. The one-shot read completes (so
        // toList below emits) and runs on the caller's thread, so DownloadService's worker does the
        // whole download before it stops.
        if (task.images == null) {
            queue = (imageRepository.getImagesByChapterId(task.chapter.id).flatMap {
                if (it.isEmpty()) {
                    mangaScraper.loadChapterImages(task.chapter)
                        .flatMap { chapter -> Flowable.just(chapter.listImage) }
                } else {
                    Flowable.just(it)
                }
            }).doOnNext { images ->
                if (images.isEmpty()) {
                    // The exception becomes a stream error, so onErrorReturn below sets state 4
                    // and passes this message to showError.
                    throw Exception("Page list is empty")
                }
                AppLogger.debug("Images size + ${images.size}")
                task.images = images
            }
        } else {
            queue = Flowable.just(task.images!!)
        }
        return queue
            .doOnNext { task.state = 2 }
            .flatMap {
                // Images with an empty url are dropped, so progress counts only pages that have a
                // url.
                Flowable.fromIterable(it)
                    .filter { page -> page.url.isNotEmpty() }
            }

            .flatMap { image ->
                saveImage(image)
            }
            .doOnNext {
                // saveImage turns a failed image into one with status 4, so progress also advances
                // for failures; the chapter then takes the error path below.
                task.progress += 1
                downloadNotifier.showProgress(task)
            }
            .toList()
            .toFlowable()
            .flatMap {
                // A single failed page fails the whole chapter. This Exception has no message, so
                // showError receives null.
                if (it.any { image -> image.status == 4 }) Flowable.error<DownloadTask>(Exception())
                else Flowable.just(task)
            }
            .onErrorReturn {
                task.state = 4
                downloadNotifier.showError(it.message, task)
                task
            }
    }

    /**
     * This never emits an error. On success the image gets the file's absolute path in offUrl; on
     * any failure, such as a 404 from fetchImage, it is returned with status 4.
     */
    private fun saveImage(image: HTImage): Flowable<HTImage> {
        return fetchImage(image)
            .doOnNext { response ->
                val fileImage = pathProvider.getImageFile(image)
                val body = response.body()!!
                fileSaver.save(body.source(), fileImage)
                image.offUrl = fileImage.absolutePath
            }
            .map { image }
            .onErrorReturn {
                image.status = 4
                image
            }
    }

    /**
     * A response that is not successful, such as a 500, is closed before the throw, and saveImage
     * turns the error into status 4.
     */
    private fun fetchImage(image: HTImage): Flowable<Response> {
        val request = buildRequest(image)
        return executeCall(buildCall(httpClient, request, image))
            .doOnNext { response ->
                if (!response.isSuccessful) {
                    response.close()
                    throw Exception("HTTP error ${response.code()}")
                }
            }
    }

    /**
     * Every request carries the same fixed User-Agent header.
     */
    fun buildRequest(page: HTImage): Request {
        return requests.GET(page.url, headers, null)
    }

    /**
     * A separate client is derived from the shared one for each image, with caching turned off.
     * The image itself is the listener, so progress is reported per page.
     */
    private fun buildCall(client: OkHttpClient, request: Request, listener: ProgressListener): Call {
        val builder = client.newBuilder()
        builder.cache(null)
        // Wraps each response body so that read progress is reported to the listener
        builder.addNetworkInterceptor(Interceptor { chain ->
            val originalResponse = chain.proceed(chain.request())
            // The body is wrapped once it comes back from the network, so bytes are counted as the
            // caller reads them.
            originalResponse.newBuilder()
                .body(
                    ProgressResponseBody(
                        originalResponse.body()!!,
                        listener
                    )
                )
                .build()
        })
        return builder.build().newCall(request)
    }

    /**
     * call.execute blocks the thread that subscribes, so each download runs on whatever thread
     * subscribes to it.
     */
    private fun executeCall(call: Call): Flowable<Response> {
        return Flowable.create(FlowableOnSubscribe<Response> { emitter ->
            try {
                val response = call.execute()
                // Nothing is emitted once the subscriber has cancelled; the response is closed instead.
                if (!emitter.isCancelled) {
                    emitter.onNext(response)
                    emitter.onComplete()
                } else {
                    response.close()
                }
            } catch (e: Exception) {
                // If the subscriber has already cancelled, the error is only printed and not
                // passed on.
                e.printStackTrace()
                if (!emitter.isCancelled) {
                    emitter.onError(e)
                }
            }
        }, BackpressureStrategy.BUFFER)
                .doOnCancel { call.cancel() }
    }
}
