/*
 * An IntentService that reads a parcelable chapter list from the "list_chapter" extra. It injects
 * DownloadManager from the application component, starts the downloader and queues the chapters.
 * When the service is destroyed, it stops the downloader.
 */
package obvelor.com.mangaauto.domain.downloader.service

import android.app.IntentService
import android.content.Intent
import app.logging.AppLogger
import javax.inject.Inject
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.HTChap

class DownloadService : IntentService("DownloadService") {

    @Inject
    lateinit var downloadManager: DownloadManager

    /**
     * Injection happens here so that downloadManager is set before onHandleIntent runs on the
     * worker thread.
     */
    override fun onCreate() {
        super.onCreate()
        AppLogger.debug("onCreate")
        (application as MainApplication).appComponent.inject(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.debug("onDestroy")
        downloadManager.stop()
    }

    override fun onHandleIntent(intent: Intent?) {
        AppLogger.debug("onHandleIntent")
        intent?.let {
            val listChapter = it.getParcelableArrayListExtra<HTChap>("list_chapter")
            AppLogger.debug("chapter size = ${listChapter!!.size}")
            // Starts the downloader before the chapters are handed to it, on every intent
            // received.
            downloadManager.prepare()
            downloadManager.enqueueChapters(listChapter.toMutableList())
        }
    }
}
