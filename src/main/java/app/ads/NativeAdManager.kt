/*
 * Keeps a pool of MoPub native ads, at most five loaded and handed-out ones combined, each usable
 * for five minutes after loading. load builds the client, registers renderers and makes the first
 * request, and each successful load appends an entry and requests again until the pool is full.
 * acquireAd hands out an unexpired ad, preferring ones never handed out. Only when it finds none
 * does it prune expired entries and request more. load must run first, since every later request
 * goes through the client it creates.
 */
package app.ads

import android.content.Context
import android.view.View
import app.logging.AppLogger
import com.mopub.nativeads.FacebookAdRenderer
import com.mopub.nativeads.GooglePlayServicesAdRenderer
import com.mopub.nativeads.MediaViewBinder
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.MoPubVideoNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.ViewBinder
import com.calvevia.smangapro.R
import java.lang.ref.WeakReference
import obvelor.com.mangaauto.data.db.entity.Config

class NativeAdManager(app: Context) {

    companion object {
        /**
         * Cap on loadedAds and usedAds together; requests stop once their sum reaches it.
         */
        private const val AD_POOL_MAX = 5
        /**
         * 300000 ms is five minutes.
         */
        private const val AD_TTL_MS = 300000L
    }

    private val context = app
    private val mopubId: String = Config.getInstance().MopubIdNative
    private var mopubNative: MoPubNative? = null
    /**
     * Fetched but not yet handed out, oldest first because onNativeLoad appends.
     */
    val loadedAds = mutableListOf<NativeAdEntry>()
    /**
     * Already returned by acquireAd; these can be handed out again while unexpired.
     */
    private val usedAds = mutableListOf<NativeAdEntry>()

    inner class NativeAdEntry(position: Int = -1, val timestamp: Long = 0, val nativeAd: NativeAd) {
        var viewRef: WeakReference<View>? = null
            private set
    }

    private fun totalCount() = loadedAds.size + usedAds.size

    private fun refill() {
        removeExpired(loadedAds)
        removeExpired(usedAds)
        // The safe call makes this do nothing before load has created the client.
        if (totalCount() < AD_POOL_MAX) mopubNative?.makeRequest()
    }

    fun acquireAd(): NativeAdEntry? {
        // The first unexpired entry wins; expired ones are skipped here but stay in the list until
        // refill removes them.
        for (ad in loadedAds) {
            if (!isExpired(ad)) {
                ad.viewRef?.get()?.let { ad.nativeAd.clear(it) }
                // Moved from the loaded pool to the used one; the method returns right after.
                loadedAds.remove(ad)
                usedAds.add(ad)
                return ad
            }
        }
        for (ad in usedAds) {
            if (!isExpired(ad)) {
                ad.viewRef?.get()?.let { ad.nativeAd.clear(it) }
                // Removing and re-adding moves the ad to the end, so repeated calls rotate through
                // used ads; returning at once means the loop never iterates past the change.
                usedAds.remove(ad)
                usedAds.add(ad)
                return ad
            }
        }
        // Reached only when neither list has an unexpired ad, so the caller gets null and new ads
        // arrive later through onNativeLoad.
        refill()
        return null
    }

    fun load() {
        AppLogger.debug("MoPubNative Start load")
        mopubNative = MoPubNative(context, mopubId, object : MoPubNative.MoPubNativeNetworkListener {
            // Only logs, which ends the request chain until the next refill.
            override fun onNativeFail(code: NativeErrorCode?) {
                AppLogger.debug("onNativeFail")
            }

            override fun onNativeLoad(ad: NativeAd?) {
                AppLogger.debug("onNativeLoad")
                ad?.let {
                    loadedAds.add(NativeAdEntry(timestamp = System.currentTimeMillis(), nativeAd = it))
                    // Chains the next request: from an empty pool, five loads fill it and the
                    // fifth makes no request.
                    if (totalCount() < AD_POOL_MAX) mopubNative?.makeRequest()
                }
            }
        })

        val adViewBinder = ViewBinder.Builder(R.layout.native_ads_layout_full)
            .mainImageId(R.id.native_main_image)
            .iconImageId(R.id.native_icon_image)
            .titleId(R.id.native_title)
            .textId(R.id.native_text)
            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
            .build()

        val videoBinder = MediaViewBinder.Builder(R.layout.video_ad_list_item)
            .mediaLayoutId(R.id.native_media_layout)
            .iconImageId(R.id.native_icon_image)
            .titleId(R.id.native_title)
            .textId(R.id.native_text)
            .callToActionId(R.id.native_cta)
            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
            .build()

        val nativeAdRenderer = MoPubStaticNativeAdRenderer(adViewBinder)
        val videoAdRenderer = GooglePlayServicesAdRenderer(videoBinder)
        mopubNative!!.registerAdRenderer(videoAdRenderer)
        mopubNative!!.registerAdRenderer(nativeAdRenderer)

        val videoRender = MoPubVideoNativeAdRenderer(
            MediaViewBinder.Builder(R.layout.video_ad_list_item)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mediaLayoutId(R.id.native_media_layout)
                .iconImageId(R.id.native_icon_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build())

        //Register Render
        mopubNative!!.registerAdRenderer(videoRender)

        val facebookRenderer = FacebookAdRenderer(
            FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ads_facebook_layout_full)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mediaViewId(R.id.native_main_image)
                .adIconViewId(R.id.native_icon_image)
                .adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
                .callToActionId(R.id.native_cta)
                .build())
        mopubNative!!.registerAdRenderer(facebookRenderer)

        // Every renderer is registered before this request, so all are in place when an ad comes
        // back.
        mopubNative!!.makeRequest()
    }

    public fun getMopubNative() = mopubNative

    private fun removeExpired(list: MutableList<NativeAdEntry>) {
        // Collecting first avoids changing the list while iterating it.
        val toRemove = list.filter { isExpired(it) }
        for (ad in toRemove) {
            ad.viewRef?.get()?.let { ad.nativeAd.clear(it) }
            ad.nativeAd.destroy()
        }
        list.removeAll(toRemove)
    }

    /**
     * Strictly greater: an ad loaded at t is valid at t+300000 and expired at t+300001.
     */
    private fun isExpired(entry: NativeAdEntry) =
        System.currentTimeMillis() - entry.timestamp > AD_TTL_MS
}
