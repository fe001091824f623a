/*
 * Holds the app-wide ad objects: two banner views, a MoPub native pool and a Facebook native pool,
 * all built with the first context passed to getInstance. initialize starts the MoPub SDK only
 * when Config allows ads, and starts Facebook native loading at once. The banners and MoPub
 * natives wait for the SDK callback, which also sets isInitialized and posts a StatusEvent.
 */
package app.ads

import android.app.Activity
import android.content.Context
import app.event.StatusEvent
import app.logging.AppLogger
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.Config

/**
 * getInstance keeps a single instance. Banners and the MoPub native ad pool are built here, but
 * none of them loads until MoPub initialization finishes.
 */
class AdsManager constructor (application: Context) {

    private val appContext = application
    val primaryBanner = BannerAdView(appContext, onlyMopub = false)
    val secondaryBanner = BannerAdView(appContext, onlyMopub = true)
    val mopubNativeAds = NativeAdManager(appContext)
    /**
     * Null until initialize runs; each initialize call replaces it with a fresh manager.
     */
    var nativeAds: FacebookNativeAdManager? = null

    var isInitialized = false

    fun initialize(activity: Activity) {
        // Created even when IsShowAds is false, so nativeAds is non-null after initialize, but it
        // loads nothing until startLoading below.
        nativeAds = FacebookNativeAdManager(appContext)

        if (Config.getInstance().IsShowAds) {
            MoPub.initializeSdk(
                activity,
                SdkConfiguration.Builder(Config.getInstance().MopubIdBanner)
                    .withLogLevel(MoPubLog.LogLevel.DEBUG)
                    .withLegitimateInterestAllowed(false)
                    .build(),
                object : SdkInitializationListener {
                    // Banners load only after the SDK reports it is ready. loadMopubBanner itself
                    // decides whether a MoPub load applies.
                    override fun onInitializationFinished() {
                        AppLogger.debug("onInitializationFinished")
                        isInitialized = true
                        primaryBanner.loadMopubBanner()
                        secondaryBanner.loadMopubBanner()
                        mopubNativeAds.load()

                        // Subscribers on the default EventBus receive value 1 once the SDK reports
                        // it is ready.
                        org.greenrobot.eventbus.EventBus.getDefault().post(StatusEvent(1))
                    }
                })

            // Runs right after initializeSdk returns, without waiting for the MoPub callback.
            nativeAds?.startLoading()
        }
    }

    companion object AdsManagerFactory {

        private var instance: AdsManager? = null

        /**
         * Only the first call's context is kept and later contexts are ignored; a null context
         * falls back to MainApplication.instance.
         */
        fun getInstance(context: Context? = null): AdsManager {
            if (instance == null) {
                if (context != null)
                    instance = AdsManager(context)
                else
                    instance = AdsManager(MainApplication.instance)
            }
            return instance!!
        }
    }
}
