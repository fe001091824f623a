/*
 * Keeps a small pool of Facebook native ads and splices ad placeholder rows into a page list. Ads
 * start in adHolders while loading. obtainAd hands out a loaded ad that has an icon and moves it
 * to usedAdHolders, or else recycles an unexpired used one. refillAds first drops stale entries
 * (older than five minutes, or loaded without an icon), then adds one ad per call while the pool
 * holds fewer than five. Views are tracked through weak container references, so holders do not
 * keep page views alive.
 */
package app.ads

import android.content.Context
import android.view.ViewGroup
import app.logging.AppLogger
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import java.lang.ref.WeakReference
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.ui.page.PageViewComponent

class FacebookNativeAdManager(private val app: Context) {

    private val placementId = Config.getInstance().FacebookIdNative
    private val firstAdPosition = Config.getInstance().FirstAdsPos
    private val adInterval = Config.getInstance().AdsInterval

    private val adHolders: MutableList<AdHolder> = ArrayList()
    private val usedAdHolders: MutableList<AdHolder> = ArrayList()

    private fun loadNewAd(context: Context) {
        val nativeAd = NativeAd(context, placementId)
        nativeAd.setAdListener(adListener)
        nativeAd.loadAd()
        // The holder is stored before loading finishes, so it counts toward the limit of five
        // while still loading.
        adHolders.add(AdHolder(loadTime = System.currentTimeMillis(), nativeAd = nativeAd))
    }

    private fun totalAdCount() = adHolders.size + usedAdHolders.size

    private fun refillAds() {
        //Remove ad expired and not loaded icon
        removeStale(adHolders)
        removeStale(usedAdHolders)

        //Load new ads
        if (totalAdCount() < 5) {
            // Adds at most one ad per call, so reaching five takes several calls from obtainAd,
            // hasLoadedAds or startLoading.
            loadNewAd(app)
        }
    }

    //Event when AD is Loaded
    private fun handleLoaded() {
        AppLogger.debug("FbNative onLoaded()")
        hasLoadedAds(null)
    }

    fun releaseUsedAds() {
        for (holder in usedAdHolders) {
            //Remove from parent
            holder.container?.get()?.removeAllViews()
            holder.container?.clear()
            holder.nativeAd.destroy()
        }
        usedAdHolders.clear()
    }

    fun obtainAd(): AdHolder? {
        for (holder in adHolders) {
            val ad = holder.nativeAd

            // Also requires an icon, matching removeStale, which drops loaded ads that have none.
            if (!isExpired(holder) && ad.isAdLoaded && ad.adIcon != null) {
                //Remove from parent
                holder.container?.get()?.removeAllViews()
                holder.container?.clear()

                usedAdHolders.add(holder)
                adHolders.remove(holder)
                return holder
            }
        }

        for (holder in usedAdHolders) {
            if (!isExpired(holder)) {
                //Remove from parent
                holder.container?.get()?.removeAllViews()
                holder.container?.clear()

                //Unregister view
                holder.nativeAd.unregisterView()

                // Moving the holder to the end means the next fallback picks the earliest-listed
                // unexpired used ad, not this one.
                usedAdHolders.remove(holder)
                usedAdHolders.add(holder)
                return holder
            }
        }

        //refill ads
        refillAds()

        // The refill happens only on this path, so a caller that gets null must call again after
        // new ads load.
        return null
    }

    //Load State Facebook
    fun startLoading() {
        AppLogger.debug("Facebook Start load")
        refillAds()
    }

    /**
     * A non-null context only signals that a refill should run first, since refillAds uses the
     * constructor context; passing null, as handleLoaded does, just checks. Used holders count as
     * available because obtainAd can recycle them.
     */
    fun hasLoadedAds(context: Context?): Boolean {
        if (context != null)
            refillAds()

        return adHolders.any { it.nativeAd.isAdLoaded } || usedAdHolders.size > 0
    }

    //Insert NativeItem to PageViewComponent
    fun insertAds(context: Context, components: MutableList<PageViewComponent>): Boolean {
        if (!hasLoadedAds(context))
            return false

        //Remove all native ad
        do {
            // Strips earlier placeholders (cellType 2, the same type inserted below) one at a
            // time, restarting the scan after each removal so the list is never changed
            // mid-iteration.
            var removed = false
            for (component in components) {
                if (component.cellType == 2) {
                    components.remove(component)
                    removed = true
                    break
                }
            }
        } while (removed)


        // Insert ads
        var isFirst = false
        var i = 0

        val tmpComponents = ArrayList(components)
        components.clear()

        for (component in tmpComponents) {
            var insertComponent = false

            // Example with firstAdPosition 2 and adInterval 3 and items A to F: the result is A,
            // B, ad, C, D, E, ad, F. No ad follows the last item, and a list shorter than
            // firstAdPosition gets none.
            if (!isFirst) {
                if (i == firstAdPosition) {
                    isFirst = true
                    insertComponent = true
                }
            } else {
                if (i == adInterval) {
                    insertComponent = true
                }
            }


            if (insertComponent) {
                components.add(PageViewComponent(2, null))
                // After this reset, the increment below counts the item that follows the ad, so
                // each later gap is exactly adInterval items.
                i = 0
            }

            i++

            components.add(component)
        }

        return true
    }

    /**
     * Detaches views but keeps the holders in usedAdHolders, so obtainAd can still recycle them;
     * releaseUsedAds and destroyAll destroy them instead.
     */
    fun unregisterViews() {
        for (holder in usedAdHolders) {
            holder.nativeAd.unregisterView()
            holder.container?.get()?.removeAllViews()
            holder.container?.clear()
        }
    }

    fun destroyAll() {
        //Remove ad from parent
        for (holder in adHolders) {
            holder.container?.get()?.removeAllViews()
            holder.container?.clear()
            holder.nativeAd.destroy()
        }

        //Remove ad from parent
        adHolders.clear()
        for (holder in usedAdHolders) {
            holder.container?.get()?.removeAllViews()
            holder.container?.clear()
            holder.nativeAd.destroy()
        }
        usedAdHolders.clear()
    }

    init {
        destroyAll()
    }

    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
     */
    private val MAX_NATIVE_AD_AGE = 1000 * 60 * 5

    private fun isExpired(holder: AdHolder): Boolean {
        return System.currentTimeMillis() - holder.loadTime > MAX_NATIVE_AD_AGE
    }

    private fun removeStale(list: MutableList<AdHolder>) {
        // Holders are collected here and removed after the loop, because removing them while
        // iterating would throw ConcurrentModificationException.
        val stale = ArrayList<AdHolder>()

        for (holder in list) {
            val nativeAd = holder.nativeAd

            if (isExpired(holder) || (nativeAd.isAdLoaded && nativeAd.adIcon == null)) {
                //Remove from parent
                holder.container?.get()?.removeAllViews()
                holder.container?.clear()

                //Unregister view
                nativeAd.unregisterView()
                nativeAd.destroy()

                stale.add(holder)
            }
        }

        for (holder in stale) {
            list.remove(holder)
        }
    }

    inner class AdHolder(index: Int = -1, val loadTime: Long = 0, val nativeAd: NativeAd) {
        private var containerRef: WeakReference<ViewGroup>? = null

        val container: WeakReference<ViewGroup>?
            get() = containerRef

        fun setContainer(view: ViewGroup) {
            this.containerRef = WeakReference(view)
        }
    }

    /**
     * This is initialized after the init block, so loadNewAd, which reads it, must not run during
     * construction.
     */
    private val adListener: NativeAdListener = object : NativeAdListener {
        override fun onMediaDownloaded(ad: Ad) {}

        override fun onError(ad: Ad, error: AdError) {
            AppLogger.debug("FbNative loadError")
        }

        override fun onAdLoaded(ad: Ad) {
            handleLoaded()
        }

        override fun onAdClicked(ad: Ad) {
        }

        override fun onLoggingImpression(ad: Ad) {
        }
    }
}
