/*
 * For each favorite manga, scrapes the current chapter lists, stores chapters not yet in the
 * database and posts a system notification when the stream the reader follows gained chapters.
 * doWork injects dependencies, then checkFavorites blocks on the favorites query and calls
 * loadChapters per manga. loadChapters compares scraped and stored counts per stream, writes
 * through ChapterDao and hands off to showNotification, which may first download the cover with
 * fetchBitmap. All of it runs synchronously on the worker thread through blocking Rx calls.
 */
package obvelor.com.mangaauto.domain.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.calvevia.smangapro.R

import io.reactivex.disposables.CompositeDisposable

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import javax.inject.Inject

import app.di.MangaScraper
import app.logging.AppLogger

import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.dao.ChapterDao
import obvelor.com.mangaauto.data.db.dao.MangaDao
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity

class LoadChapworker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
  private val channelId = "manga_auto"
  private lateinit var mContext: Context
  private val disposables = CompositeDisposable()

  @Inject
  lateinit var mangaScraper: MangaScraper

  @Inject
  lateinit var mangaRepository: MangaDao

  @Inject
  lateinit var chapterRepository: ChapterDao

  /**
   * Returns failure only when checkFavorites itself throws, for example from the favorites query,
   * because errors for a single manga are caught inside it.
   */
  override fun doWork(): ListenableWorker.Result {
    AppLogger.debug("LoadChapworker start")
    mContext = applicationContext

    // Injection has to come before checkFavorites, since the lateinit scraper and DAOs would
    // otherwise throw on first access.
    MainApplication.instance.appComponent.inject(this)
    inputData.getString("MANGA_ID")

    try {
      checkFavorites()
    } catch (e: Exception) {
      AppLogger.debug("check favorite fail ${e.message}")
      return ListenableWorker.Result.failure()
    }

    return ListenableWorker.Result.success()
  }

  private fun checkFavorites() {
    // Takes only the first emission of the favorites stream, or an empty list if it completes
    // without one, and blocks until it arrives.
    val list = mangaRepository.observeFavoriteMangas().first(ArrayList()).blockingGet()
    if (list.isEmpty()) {
      AppLogger.debug("No Favorite chapter")
    } else {
      for (item in list) {
        // The per-manga try keeps one failing scrape from stopping the rest.
        try {
          loadChapters(item)
        } catch (e: Exception) {
          AppLogger.debug("check manga fail ${e.message}")
        }
      }
    }
  }

  private fun loadChapters(item: HTManga) {
    val manga = mangaScraper.loadMangaDetails(item).blockingFirst()

    manga?.let { mManga ->
      val chapters = chapterRepository.observeChaptersByMangaId(mManga.id).blockingFirst()
      val chapterMap: HashMap<Int, MutableList<HTChap>> = HashMap()
      // Streams 1 to 6 are always checked, and Config.MoreStream adds further ids.
      val listStreams: MutableList<Int> = listOf(1, 2, 3, 4, 5, 6).toMutableList()
      if (Config.getInstance().MoreStream.isNotEmpty()) listStreams.addAll(Config.getInstance().MoreStream)
      listStreams.forEach { chapterMap[it] = ArrayList() }
      for (chap in chapters) {
        // Stored chapters whose group is not one of these stream ids are left out of the
        // comparison.
        chapterMap[chap.group]?.add(chap)
      }
      var notifyStream = false
      val addChapters: MutableList<HTChap> = mutableListOf()
      listStreams.forEach { id ->
        //get new chapter
        mManga.chaptersByStream[id]?.let { streamChapters ->
          streamChapters.reverse()

          chapterMap[id]?.let { list ->
            if (streamChapters.size > list.size) {
              for (i in list.size..(streamChapters.size - 1)) {
                addChapters.add(streamChapters[i])
              }
              // the stored chapters take their current positions, after the new ones
              for (stored in list) streamChapters.find { it.url == stored.url }?.let {
                // Matching is by url, so a stored chapter with no scraped match keeps its old
                // index.
                stored.indexOfGroup = it.indexOfGroup
                chapterRepository.insertChapter(stored)
              }
              // check if get chapter in current stream
              if (mManga.serverReading == id) {
                notifyStream = true
              }
            }
          }
        }
      }
      if (addChapters.isNotEmpty()) {
        for (chap in addChapters) {
          // The manga id is set before the bulk insert so that observeChaptersByMangaId finds
          // these chapters on the next run.
          chap.idManga = mManga.id
        }
        chapterRepository.insertChapters(addChapters)

        if (notifyStream) {
          if (!mManga.imageUrl.isNullOrBlank()) {
            // A cover that fails to download or decode gives null, and the notification is then
            // shown without a large icon.
            fetchBitmap(mManga.imageUrl!!)?.let { showNotification(item, addChapters.size, it) } ?: run {
              showNotification(item, addChapters.size)
            }
          } else {
            showNotification(item, addChapters.size)
          }
        }
      } else {
        AppLogger.debug("${item.title} has no new chapters")
      }
    }
  }

  override fun onStopped() {
    super.onStopped()
    disposeAll()
    AppLogger.debug("LoadChapworker onStopped")
  }

  fun disposeAll() {
    // The guard keeps a repeated call from disposing twice.
    if (!disposables.isDisposed) {
      disposables.dispose()
    }
  }

  private fun showNotification(manga: HTManga, size: Int, bitmap: android.graphics.Bitmap? = null) {
    AppLogger.debug("${manga.title} has $size new chapters")
    val notificationManager: NotificationManager = (mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    // Channels exist only from Android O, and the channel is created on every notification, which
    // re-registers the same id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val importance = NotificationManager.IMPORTANCE_DEFAULT
      val mChannel = NotificationChannel(channelId, mContext.getString(R.string.app_name), importance)
      mChannel.setLightColor(Color.GREEN)
      mChannel.setVibrationPattern(longArrayOf(100, 200, 300, 400, 500, 400, 500, 200, 500))
      mChannel.setShowBadge(true)
      notificationManager.createNotificationChannel(mChannel)
    }

    val mBuilder = NotificationCompat.Builder(mContext, channelId)
    mBuilder.setSmallIcon(notificationIcon)
    mBuilder.setContentTitle(manga.title)
    val bigText = NotificationCompat.BigTextStyle()
    bigText.bigText(mContext.getString(R.string.new_chapter))
    mBuilder.setStyle(bigText)
    mBuilder.setContentText(mContext.getString(R.string.new_chapter))
    mBuilder.setAutoCancel(true)
    bitmap?.let {
      mBuilder.setLargeIcon(it)
    }

    // manga.id.toInt() serves as both request code and notification id, so each manga keeps one
    // notification that later runs replace.
    mBuilder.setContentIntent(PendingIntent.getActivity(mContext, manga.id.toInt(),
        Intent(mContext, ChapterActivity::class.java).apply {
          putExtra("manga", manga)
        }, 0))
    notificationManager.notify(manga.id.toInt(), mBuilder.build())
  }

  // Transparent small icon from Android M on, launcher icon before
  val notificationIcon: Int
    get() {
      val useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
      return if (useWhiteIcon) R.mipmap.ic_transparent else R.mipmap.ic_launcher
    }

  fun fetchBitmap(strURL: String): android.graphics.Bitmap? {
    try {
      // Only the plain-http graph.facebook.com prefix is rewritten to https, and other URLs are
      // used as given.
      val address = if (strURL.startsWith("http://graph.facebook.com"))
        strURL.replace("http://graph.facebook.com", "https://graph.facebook.com")
      else
        strURL
      val url = URL(address)
      val connection: HttpURLConnection = url.openConnection() as HttpURLConnection
      connection.setDoInput(true)
      connection.setInstanceFollowRedirects(true)
      connection.connect()
      val input: InputStream = connection.getInputStream()
      // decodeStream returns null for data it cannot decode, and use closes the stream either way.
      return input.use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
      e.printStackTrace()
      return null
    }
  }
}
