/*
 * Sets up the process when the application starts. It stores itself in a static instance and
 * activates Facebook event logging. It builds the Dagger AppComponent around an AppModule, injects
 * into itself and registers the downloads notification channel. Both instance and appComponent are
 * lateinit, so reading either before onCreate has set it throws.
 */
package obvelor.com.mangaauto.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.facebook.ads.AudienceNetworkAds
import com.facebook.appevents.AppEventsLogger
import com.calvevia.smangapro.R

class MainApplication : Application() {
    companion object {
        lateinit var instance: MainApplication
            get
            private set

    }

    lateinit var appComponent: AppComponent
        private set

    private fun createNotificationChannels() {
        // Notification channels exist only on API 26 and later, so older versions skip this step
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            val channelId = "download_channel"
            val channelName = getString(R.string.downloads)
            val channelDescription = getString(R.string.downloads_notifications_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, channelName, importance).apply {
                description = channelDescription
            }

            val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // facebook
        AppEventsLogger.activateApp(this)
        AudienceNetworkAds.isInAdsProcess(this)

        appComponent = DaggerAppComponent.builder()
            .appModule(AppModule(this))
            .build()

        appComponent.inject(this)

        // Running this on every start is allowed, because creating a channel whose id already
        // exists only updates its name and description.
        createNotificationChannels()
    }
}
