/*
 * Sets up the ad-placing wrapper. On construction it registers one static renderer for the full
 * native ad layout, then requests ads only when Config says ads are shown. Callers put
 * getAdapter() on the RecyclerView and call destroy when the list goes away.
 */
package app.ads

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.ViewBinder
import obvelor.com.mangaauto.data.db.entity.Config

/**
 * Wraps a list's adapter in MoPub's recycler adapter, which places native ads between the list's
 * rows. The RecyclerView gets getAdapter(); data changes still go to the wrapped adapter. Ads are
 * requested at once when ads are on.
 */
class HtMoPubAdapter(activity: Activity, originalAdapter: RecyclerView.Adapter<*>) {

    private val moPubAdapter = MoPubRecyclerAdapter(activity, originalAdapter)

    init {
        // The ViewBinder maps each ad field to a view id inside native_ads_layout_full. It is
        // registered before loadAds runs, so the renderer is already in place when ads are first
        // requested.
        moPubAdapter.registerAdRenderer(MoPubStaticNativeAdRenderer(
            ViewBinder.Builder(R.layout.native_ads_layout_full)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build()))
        // When IsShowAds is false, no ad request is made here.
        if (Config.getInstance().IsShowAds) moPubAdapter.loadAds(Config.getInstance().MopubIdNative)
    }

    fun getAdapter(): RecyclerView.Adapter<*> = moPubAdapter

    /**
     * Frees the MoPub adapter's resources; call it once the list is no longer shown.
     */
    fun destroy() {
        moPubAdapter.destroy()
    }
}
