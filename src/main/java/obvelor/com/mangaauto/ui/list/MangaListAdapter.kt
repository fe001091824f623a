/*
 * Keeps a list of mangas in which a null entry stands for a loading spinner row, and turns that
 * list into RecyclerView rows. Manga rows get a holder and layout chosen by layoutType, and
 * loading rows are never bound. The list grows through appendMangas, is replaced through
 * setMangas, and gains or loses a trailing spinner through addLoadingItem and removeLoadingItem,
 * each followed by the matching notify call.
 */
package obvelor.com.mangaauto.ui.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R
import app.ui.base.ItemType
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.tabs.MangaListener
import obvelor.com.mangaauto.ui.main.di.library.MangaViewHolder
import obvelor.com.mangaauto.ui.list.MangaViewHolder as LatestMangaViewHolder
import obvelor.com.mangaauto.utils.view.recycler.LoadingViewHolder

class MangaListAdapter(private val layoutType: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A null entry is the spinner placeholder; addLoadingItem and removeLoadingItem only look at
     * the last entry.
     */
    val mangas: MutableList<HTManga?> = mutableListOf()
    var itemClickListener: MangaListener? = null
        private set

    fun removeLoadingItem() {
        val index = this.mangas.size - 1
        // Only a trailing null is removed. On an empty list the index is -1, but the size check
        // runs first, so no lookup happens.
        if (this.mangas.size > 0 && this.mangas[index] == null) {
            this.mangas.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun addLoadingItem() {
        // Returns only when the list is non-empty and already ends in null, so an empty list still
        // gets a spinner and repeated calls never stack two.
        if ((this.mangas.size <= 0 || this.mangas[this.mangas.size - 1] == null) && this.mangas.size != 0) {
            return
        }
        val newList: MutableList<HTManga?> = mutableListOf()
        newList.add(null)
        this.appendMangas(newList)
    }


    override fun getItemCount(): Int {
        return mangas.size
    }

    override fun getItemViewType(position: Int): Int {
        return if(mangas[position] != null) {
            ItemType.ITEM
        } else {
            ItemType.LOADING
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The click lambda reads itemClickListener at click time, so a listener set after binding
        // still receives clicks.
        if (getItemViewType(position) == ItemType.ITEM) {
            if (layoutType == 1) {
                (holder as LatestMangaViewHolder).bindManga(mangas[position])
                holder.itemView.setOnClickListener {
                    itemClickListener?.onMangaSelected(mangas[position])
                }
            } else if (layoutType == 3) {
                (holder as MangaViewHolder).bind(mangas[position])
                holder.itemView.setOnClickListener {
                    itemClickListener?.onMangaSelected(mangas[position])
                }
            } else {
                (holder as MangaViewHolder).bind(mangas[position])
                holder.itemView.setOnClickListener {
                    itemClickListener?.onMangaSelected(mangas[position])
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only layoutType 1 uses the latest-manga layout; every other type uses the linear layout,
        // which matches the holder casts in onBindViewHolder.
        if(viewType == ItemType.ITEM) {
            if (layoutType == 1) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_latest_manga, parent, false)
                return LatestMangaViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_manga_linear, parent, false)
                return MangaViewHolder(view)
            }
        }
        if(viewType == ItemType.LOADING) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            return LoadingViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_manga_linear, parent, false)
            return MangaViewHolder(view)
        }

    }

    fun setOnItemClickListener(listener: MangaListener) {
        itemClickListener = listener
    }

    fun setMangas(mangas: List<HTManga?>) {
        this.mangas.clear()
        this.mangas.addAll(mangas)
        notifyDataSetChanged()
    }

    fun appendMangas(mangas: List<HTManga?>) {
        // Insertion is reported from the old size: 20 rows plus 10 new ones reports positions 20
        // to 29.
        val fromPosition = this.mangas.size
        this.mangas.addAll(mangas)
        notifyItemRangeInserted(fromPosition, mangas.size)
    }
}
