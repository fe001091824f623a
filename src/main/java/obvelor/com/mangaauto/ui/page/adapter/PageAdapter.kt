/*
 * Feeds a RecyclerView of reader pages, mixing page images with native ads from one of two
 * sources. setup must run first, because it stores the context and listeners and builds pageItems
 * from the images. With a MoPub placer, adapter positions include ads, and the placer maps them
 * back to page indices. Without one, the Facebook manager inserts ad entries into pageItems, and
 * positions index that list directly. getItemViewType picks the row type, onCreateViewHolder
 * inflates the matching layout and onBindViewHolder fills it with an ad or a page.
 */
package obvelor.com.mangaauto.ui.page.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import app.ads.FacebookNativeAdManager

import com.facebook.ads.NativeAdView
import com.mopub.nativeads.MoPubStreamAdPlacer
import com.calvevia.smangapro.R

import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.ui.page.PageViewComponent
import obvelor.com.mangaauto.ui.page.core.PageView
import obvelor.com.mangaauto.ui.page.core.listener.PageImageClickListener
import obvelor.com.mangaauto.utils.view.ViewUtils
import obvelor.com.mangaauto.utils.view.recycler.LoadingViewHolder
import obvelor.com.mangaauto.utils.view.photoview.GesturePagerListener

class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var context: Context
    /**
     * When non-null, this placer owns ad positions and pageItems holds only pages.
     */
    private var adPlacer: MoPubStreamAdPlacer? = null
    /**
     * Used only when adPlacer is null; its ads live as cellType 2 entries in pageItems.
     */
    private var adManager: FacebookNativeAdManager? = null

    /**
     * Passed to each PageView on bind; setFitWidth issues no notify, so only rows bound afterwards
     * pick up a change.
     */
    private var fitWidth = false

    /**
     * Raw page list that pageItems is always rebuilt from.
     */
    private val images: MutableList<HTImage> = mutableListOf()

    private val pageItems: MutableList<PageViewComponent> = mutableListOf()

    private lateinit var gesturePagerListener: GesturePagerListener

    private var retryListener: PageImageClickListener? = null

    fun setFitWidth(fitWidth: Boolean) {
        this.fitWidth = fitWidth
    }

    override fun getItemCount(): Int {
        // The placer's adjusted count adds the ad slots it has positioned to the page count.
        return if (adPlacer != null)
            adPlacer!!.getAdjustedCount(pageItems.size)
        else
            pageItems.size
    }

    // View types: 1 = MoPub ad, 2 = Facebook ad, 3 = page image
    override fun getItemViewType(position: Int): Int {
        return if (adPlacer != null) {
            // Asks the placer to position ads five rows either side before isAd is checked;
            // position 12 requests 7 through 17.
            adPlacer!!.placeAdsInRange(position - 5, position + 5)
            if (adPlacer!!.isAd(position)) {
                1
            } else {
                3
            }
        } else {
            // Without a placer, ad rows are the cellType 2 entries that insertAds added to
            // pageItems.
            if (pageItems[position].cellType == 2) {
                2
            } else {
                3
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder.itemViewType == 2 && holder is LoadingViewHolder) {
            // obtainAd may yield null, in which case nothing is rendered and a recycled container
            // keeps its prior content.
            val adHolder = adManager?.obtainAd()
            adHolder?.let {
                val adContainer = holder.itemView.findViewById<LinearLayout>(R.id.ads_content_container)
                val adView = NativeAdView.render(context, adHolder.nativeAd)
                adHolder.setContainer(adContainer)
                // Clearing first keeps a recycled holder from stacking ad views.
                adContainer.removeAllViews()
                // Facebook ads get a fixed 400dp height, converted to pixels.
                val adHeight = ViewUtils.dpToPx(400)
                adContainer.addView(adView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adHeight))
            }
        } else if (holder.itemViewType == 1 && holder is LoadingViewHolder) {
            val container = holder.itemView.findViewById<LinearLayout>(R.id.ads_content_container)
            // Falls back to an empty View when the placer returns no ad view, so the container is
            // still reset.
            val adView: View = this.adPlacer!!.getAdView(position, null, container) ?: View(context)
            container.removeAllViews()
            container.addView(adView)
        } else if (holder is PageViewHolder) {
            val data = if (adPlacer != null) {
                // Converts the adjusted position back to the page's index by discounting ads
                // placed before it.
                val originPos = adPlacer!!.getOriginalPosition(position)
                pageItems[originPos]
            } else {
                pageItems[position]
            }
            val pageView = holder.itemView as PageView
            pageView.bind(gesturePagerListener, data.image, fitWidth, retryListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rv_page_mopub_native_ads, parent, false)
                LoadingViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rv_page_fb_native_ads, parent, false)
                LoadingViewHolder(view)
            }
            else -> {
                // The page layout's root must be a PageView, since onBindViewHolder casts itemView
                // to it.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.reader_pager_rv_item, parent, false) as PageView
                PageViewHolder(view)
            }
        }
    }

    fun setup(context: Context, pages: List<HTImage>, adPlacer: MoPubStreamAdPlacer?, adManager: FacebookNativeAdManager?, gesturePagerListener: GesturePagerListener, retryListener: PageImageClickListener) {
        this.context = context
        this.adPlacer = adPlacer
        this.adManager = adManager
        this.retryListener = retryListener
        // Appends to images; setImages is the call that replaces them.
        this.images.addAll(pages)
        this.gesturePagerListener = gesturePagerListener
        rebuildItems()
    }

    /*
        Replace the images of PageAdapter
     */
    fun setImages(pages: List<HTImage>) {
        this.images.clear()
        this.images.addAll(pages)
        rebuildItems()
        if (adPlacer != null) {
            // Tells the placer the new page count so its adjusted count and ad positions match the
            // new list.
            adPlacer?.setItemCount(pages.size)
        }
        // Full refresh, because both pages and ad positions may have moved.
        notifyDataSetChanged()
    }

    private fun rebuildItems() {
        pageItems.clear()

        images.forEach {
            val pageComponent = PageViewComponent(image = it)
            pageItems.add(pageComponent)
        }

        // Only the manager path mixes ads into pageItems; with a placer the list stays pages only.
        if (adPlacer == null && adManager != null) {
            adManager!!.insertAds(context, pageItems)
        }
    }
}
