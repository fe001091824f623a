/*
 * Shows HTManga rows in a RecyclerView, where a null entry stands for a loading row. updateMangas
 * replaces the list through a DiffUtil pass with MangaDiffCallback. Each item row is bound by
 * MangaViewHolder with the page mode, and its clicks go to the optional MangaClickListener. The
 * RecyclerView captured in onAttachedToRecyclerView is needed before updateMangas is asked to
 * scroll to the top.
 */
package obvelor.com.mangaauto.ui.main.home

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R
import com.calvevia.smangapro.R.id as ViewIds
import app.ui.base.ItemType
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.di.library.MangaDiffCallback
import obvelor.com.mangaauto.utils.view.recycler.LoadingViewHolder

class MangaListAdapter(private val mode: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null element is drawn as a loading row, not as a manga.
     */
    val listManga: MutableList<HTManga?> = mutableListOf()

    /**
     * This is only set once the adapter is attached; if updateMangas runs with scrollToTop before
     * that, it throws UninitializedPropertyAccessException.
     */
    lateinit var mRecyclerView: RecyclerView

    var listener: MangaClickListener? = null

    fun setOnMangaClickListener(listener: MangaClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // View types other than ITEM and LOADING fall back to the manga row layout.
        return when (viewType) {
            ItemType.ITEM -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_library_manga, parent, false)
                MangaViewHolder(view)
            }
            ItemType.LOADING -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_loading, parent, false)
                LoadingViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_library_manga, parent, false)
                MangaViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Loading rows are left unbound and get no click handlers.
        if (getItemViewType(position) == ItemType.ITEM) {

            val mangaViewHolder = (holder as MangaViewHolder)
            mangaViewHolder.bind(listManga[position], mode)
            // Each handler reads listManga at the position captured during this bind, when the
            // click happens.
            mangaViewHolder.itemView.setOnClickListener {
                listener?.onMangaClick(listManga[position])
            }
            mangaViewHolder.itemView.findViewById<ImageView>(ViewIds.btn_more).setOnClickListener {
                listener?.onMangaClickWithView(listManga[position], it)
            }
            // Only unchecking reports, through onMangaClickWithView with a null view, which tells
            // it apart from the more button; checking the box does nothing.
            mangaViewHolder.itemView.findViewById<CheckBox>(ViewIds.cb_favorite).setOnCheckedChangeListener { buttonView, isChecked -> if (!isChecked) listener?.onMangaClickWithView(listManga[position], null) }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun getItemCount(): Int {
        return listManga.size
    }

    override fun getItemViewType(position: Int): Int {

        return if (listManga[position] != null) {
            ItemType.ITEM
        } else {
            ItemType.LOADING
        }
    }

    fun updateMangas(mangas: List<HTManga?>, scrollToTop: Boolean) {

        // An empty input skips the diff and simply clears every row, including any loading row.
        if (mangas.isEmpty()) {
            listManga.clear()
            notifyDataSetChanged()
            return
        }
        // The diff has to run before the list is cleared, because MangaDiffCallback is given
        // listManga itself as the old list, not a copy.
        val result = DiffUtil.calculateDiff(MangaDiffCallback(listManga, mangas))
        listManga.clear()
        listManga.addAll(mangas)

        // Each change DiffUtil found is forwarded as the matching notifyItem call, for example a
        // removal of 2 rows at position 5 becomes notifyItemRangeRemoved(5, 2).
        result.dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onMoved(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(fromPosition, toPosition)
            }

            override fun onChanged(position: Int, count: Int, payload: Any?) {
                notifyItemRangeChanged(position, count, payload)
            }

            override fun onInserted(position: Int, count: Int) {
                notifyItemRangeInserted(position, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                notifyItemRangeRemoved(position, count)
            }
        })
        // After the range notifications, every row is rebound, so the click handlers pick up their
        // new positions.
        notifyDataSetChanged()
        if (scrollToTop)
            mRecyclerView.scrollToPosition(0)
    }
}
