/*
 * Fills a reused list row with one native ad's view, or leaves it blank when there is no entry or
 * the entry holds no ad.
 */
package app.ads

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row (R.layout.native_ads_container) showing one pooled MoPub native ad; it stays empty
 * when the pool had none.
 */
class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(entry: NativeAdManager.NativeAdEntry?) {
        val container = itemView as ViewGroup
        // The holder is reused across positions, so without this a rebound row would keep the
        // previous ad's view next to the new one.
        container.removeAllViews()
        val ad = entry?.nativeAd ?: return
        val adView = ad.createAdView(container.context, container)
        ad.renderAdView(adView)
        ad.prepare(adView)
        container.addView(adView)
    }
}
