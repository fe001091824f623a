/*
 * Turns a list of HTManga into RecyclerView rows, choosing each row's view type from the manga:
 * isAds rows become ad rows and the rest become manga rows. The layoutType fixed at construction
 * picks one of two holder classes and layouts. onCreateViewHolder and onBindViewHolder make the
 * same choice, so the casts in the bind step match. setMangas replaces the whole list and redraws
 * every row. clickListener is read only when a row is tapped.
 */
package obvelor.com.mangaauto.ui.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R
import app.ads.AdsManager
import app.ui.base.ItemType
import app.ads.AdViewHolder
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.tabs.MangaListener
import obvelor.com.mangaauto.utils.view.recycler.LoadingViewHolder

/**
 * Shows HTManga rows in one of two layouts chosen at construction; ad rows get their content from
 * adsManager on each bind.
 */
class MangaListAdapter2(private val layoutType: Int = LAYOUT_TYPE_LIST, private val adsManager: AdsManager) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for all rows. It is public and mutable, so a caller who edits it directly must
     * also notify the adapter; setMangas does that itself.
     */
    val mangas: MutableList<HTManga> = mutableListOf()

    override fun getItemCount(): Int {
        return mangas.size
    }

    /**
     * Read inside the click lambda rather than at bind time, so a listener set after binding still
     * receives taps; while it is null, taps do nothing.
     */
    var clickListener:MangaListener? = null

    override fun getItemViewType(position: Int): Int {
        return when {
            mangas[position] != null -> when {
                mangas[position].isAds -> ItemType.AD
                else -> ItemType.ITEM
            }
            else -> ItemType.LOADING
        }
    }
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

    }
    /**
     * The view type is worked out again from the position, and layoutType picks the same holder
     * class that onCreateViewHolder built, so each cast matches the holder it receives.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        when(type) {
            ItemType.ITEM -> {
                when (layoutType){
                    LAYOUT_TYPE_GRID -> (holder as MangaViewHolder).apply {
                        bindManga(mangas[position])
                        // The lambda captures position and looks the manga up in the list when the
                        // row is tapped.
                        itemView.setOnClickListener { clickListener?.onMangaSelected(mangas[position]) }
                    }
                    else -> (holder as obvelor.com.mangaauto.ui.main.di.library.MangaViewHolder).apply {
                        bind(mangas[position])
                        itemView.setOnClickListener { clickListener?.onMangaSelected(mangas[position]) }
                    }
                }
            }
            ItemType.AD -> {
                // A native ad container is taken from the pool on every bind, and it is handed
                // over only when the holder really is an AdViewHolder.
                val nativeAdContainer = adsManager.mopubNativeAds.acquireAd()
                if (holder is AdViewHolder) {
                    holder.bind(nativeAdContainer)
                }
            }
        }
    }

    /**
     * For manga rows, grid uses item_latest_manga with this package's MangaViewHolder and any
     * other layoutType uses item_manga_linear with the library holder. Unknown view types fall
     * back to the linear holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            ItemType.ITEM -> {
                when(layoutType){
                    LAYOUT_TYPE_GRID -> {
                        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_latest_manga, parent, false)
                        return MangaViewHolder(view)
                    }
                    else -> {
                        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_manga_linear, parent, false)
                        return obvelor.com.mangaauto.ui.main.di.library.MangaViewHolder(view)
                    }
                }
            }
            ItemType.LOADING -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
                return LoadingViewHolder(view)
            }
            ItemType.AD -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.native_ads_container, parent, false)
                return AdViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_manga_linear, parent, false)
                return obvelor.com.mangaauto.ui.main.di.library.MangaViewHolder(view)
            }
        }
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the argument do
     * not reach the adapter. An empty argument leaves no rows, and notifyDataSetChanged rebinds
     * every row.
     */
    fun setMangas(mangas: List<HTManga>) {
        this.mangas.clear()
        this.mangas.addAll(mangas)
        this.notifyDataSetChanged()
    }

    companion object {
        /**
         * Only GRID is tested by value; any other layoutType, including the default LIST, gets the
         * linear layout.
         */
        const val LAYOUT_TYPE_LIST = 2
        const val LAYOUT_TYPE_GRID = 1
    }

}
