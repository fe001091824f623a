/*
 * Turns a list of page images into pager pages and mixes in native ads from at most one of two
 * sources. With adPlacer, cells holds one entry per image and the placer shifts pager positions
 * around its ads, so getCount and createItemView translate through it. Without adPlacer,
 * adProvider.insertAds edits cells and createItemView picks a view by cellType. setPages rebuilds
 * the cells and refreshes the pager, and getItemPosition decides which views the pager keeps.
 */
package obvelor.com.mangaauto.ui.page

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.ads.FacebookNativeAdManager
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdView
import com.mopub.nativeads.MoPubStreamAdPlacer
import com.calvevia.smangapro.R
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.ui.page.core.PageView
import obvelor.com.mangaauto.ui.page.core.listener.PageImageClickListener
import obvelor.com.mangaauto.utils.view.ViewUtils
import obvelor.com.mangaauto.utils.view.photoview.GesturePagerListener

class ReaderPagerAdapter(
        private val context: Context,
        pages: List<HTImage>,
        private val adPlacer: MoPubStreamAdPlacer?,
        private val  adProvider: FacebookNativeAdManager?,
        private val gesturePagerListener: GesturePagerListener,
        private val retryListener: PageImageClickListener
) : BasePageAdapter() {

    /**
     * When true, getItemPosition drops every view so the pager rebuilds them all; setFitWidth sets
     * it and setPages clears it.
     */
    private var invalidated: Boolean = false
    private val pages: MutableList<HTImage> = ArrayList()
    private var cells: MutableList <PageViewComponent> = ArrayList()
    private var fitWidth: Boolean = false

    init {
        this.invalidated = false
        this.pages.addAll(pages)
        buildCells()
    }

    private fun buildCells() {
        cells.clear()
        for (img in pages) {
            cells.add(PageViewComponent(image = img))
        }

        // The two ad sources are exclusive: when a placer is present, insertAds is never called
        // and cells stays at one entry per page.
        if ((adPlacer == null) && adProvider != null) {
            adProvider.insertAds(context,cells)
        }
    }

    /**
     * Only marks every view for recreation and does not call notifyDataSetChanged. The caller must
     * do that before any setPages, because setPages clears the flag.
     */
    fun setFitWidth(fitWidth: Boolean) {
        this.fitWidth = fitWidth
        this.invalidated = true
    }

    override fun createItemView(container: ViewGroup, position: Int): View? {
        if (adPlacer != null) {
            // Asks the placer to fill ads up to five positions either side of this one, before
            // asking whether this position is an ad.
            adPlacer.placeAdsInRange(position - 5, position + 5)

            if (adPlacer.isAd(position)) {
                val view = LayoutInflater.from(container.context)
                        .inflate(R.layout.item_page_mopub_native_ads, container, false)
                val adsContainer = view.findViewById<LinearLayout>(R.id.ads_content_container)
                val adView = adPlacer.getAdView(position, null, container)
                // A missing ad view becomes an empty View, so the ad layout is still returned.
                adsContainer.addView(adView ?: View(context))
                return view
            } else {
                // Maps the pager position back to a cells index; if the placer has one ad at
                // position 2, position 3 reads cells[2].
                val cell = cells[adPlacer.getOriginalPosition(position)]
                if (cell.cellType == 1) {
                    var view = LayoutInflater.from(container.context)
                            .inflate(R.layout.reader_pager_item, container, false)
                    val pageView = view as PageView
                    pageView.bind(gesturePagerListener, cell.image, fitWidth, retryListener)
                    return pageView
                } else {
                    return View(context)
                }
            }
        } else {
            var cell = cells[position]
            when(cell.cellType){
                2->{
                    // When no ad is ready, an empty View fills the slot.
                    val holder = adProvider?.obtainAd()
                    if (holder != null) {
                        val view = LayoutInflater.from(container.context)
                                .inflate(R.layout.item_page_fb_native_ads, container, false)
                        val containerView = view.findViewById<NativeAdLayout>(R.id.native_ad_container)
                        val nativeView = NativeAdView.render(context,holder.nativeAd)
                        holder.setContainer(containerView)
                        // Clears the container before adding the rendered ad at full width and 400
                        // dp tall.
                        containerView.removeAllViews()
                        containerView.addView(nativeView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(400)))
                        return view
                    }else{
                        return View(context)
                    }

                }
                1->{
                    var view = LayoutInflater.from(container.context)
                            .inflate(R.layout.reader_pager_item, container, false)
                    val pageView = view as PageView
                    pageView.bind(gesturePagerListener, cell.image, fitWidth, retryListener)
                    return pageView
                }
                else->{
                    return View(context)
                }
            }
        }
    }

    fun setPages(pages: List<HTImage>) {
        this.invalidated = false
        this.pages.clear()
        this.pages.addAll(pages)
        buildCells()

        if (adPlacer != null) {
            // pages.size equals cells.size here, because insertAds never runs when a placer
            // exists.
            adPlacer.setItemCount(pages.size)
        }

        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        if (adPlacer != null) {
            return adPlacer.getAdjustedCount(cells.size)
        } else {
            return cells.size
        }

    }

    override fun getItemPosition(obj: Any): Int {
        if (invalidated) {
            return POSITION_NONE
        } else if (obj is PageView) {
            // A page view is kept only while its image is still in pages; ad views and placeholder
            // views reach the last branch and are always recreated.
            if (pages.contains(obj.image)) {
                return POSITION_UNCHANGED
            } else {
                return POSITION_NONE
            }
        } else {
            return POSITION_NONE
        }
    }
}
