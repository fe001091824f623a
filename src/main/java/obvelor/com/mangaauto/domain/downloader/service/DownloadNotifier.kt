package obvelor.com.mangaauto.domain.downloader.service

import android.content.Context
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.calvevia.smangapro.R
import app.ui.extensions.getNotificationManager

class DownloadNotifier(private val context: Context) {

    companion object {
        private const val DOWNLOAD_NOTIFICATION_ID = 102
    }

    // Whether the progress notification has already been set up
    private var started = false

    /** Notification builder */
    private val notification: NotificationCompat.Builder by lazy {
        // Built once and then reused for every post, so a field set by one call stays on later
        // notifications unless it is overwritten.
        NotificationCompat.Builder(context, "download_channel")
            .apply {
                setLargeIcon(
                    BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
                )
            }
    }

    fun showProgress(download: DownloadTask) {
        with(notification) {
            // The icon and actions are set only when a run begins. showComplete and showError
            // reset started, so the next progress call sets them up again.
            if (!started) {
                setSmallIcon(android.R.drawable.stat_sys_download)
                setAutoCancel(false)
                clearActions()
                started = true
            }
            setContentTitle(download.chapter.title)
            // images must be non-null here or this throws. For example, progress 3 of 10 pages with
            // a Url shows "3/10".
            val total = download.images!!.count { it.url.isNotEmpty() }
            setContentText("${download.progress}/$total")
            setProgress(total, download.progress, false)
            postNotification(this)
        }

    }

    /**
     * Post a notification to be shown in the status bar
     * @param builder the builder to be used to build the notification
     * @param notificationId id of the notification
     */
    private fun postNotification(builder: NotificationCompat.Builder, notificationId: Int = DOWNLOAD_NOTIFICATION_ID) {
        // Every post uses the same id, so each update replaces the previous download notification.
        context.getNotificationManager().notify(notificationId, builder.build())
    }

    /**
     * Clear all the available actions on the notification
     */
    private fun clearActions() {
        val builder = notification
        if (!builder.mActions.isEmpty()) {
            builder.mActions.clear()
        }
    }

    fun showComplete(download: DownloadTask) {
        with(notification) {
            setContentTitle(download.chapter.title)
            setContentText(context.getString(R.string.download_complete))
            setSmallIcon(android.R.drawable.stat_sys_download_done)
            setAutoCancel(true)
            clearActions()
            // Passing 0 for both max and progress removes the progress bar.
            setProgress(0, 0, false)
            postNotification(this)
            started = false
        }
    }

    fun showError(message: String?, download: DownloadTask) {
        with(notification) {
            setContentTitle(download.chapter.title)
            setContentText(message ?: context.getString(R.string.error_occur_download))
            setSmallIcon(android.R.drawable.stat_sys_warning)
            clearActions()
            setAutoCancel(true)
            setProgress(0, 0, false)
            postNotification(this)
            started = false
        }
    }
}
