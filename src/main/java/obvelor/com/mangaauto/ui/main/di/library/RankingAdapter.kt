/*
 * Backs the ranking list with a mutable list of nullable manga, where a null entry renders as a
 * loading row and any other entry as a manga row. The fragment drives it: replaceItems swaps the
 * whole list using a DiffUtil result, appendItems adds a page at the end, and addLoadingItem and
 * removeLoadingItem add or drop a single null at the tail. Taps on a manga row go to listener, if
 * one is set.
 */
package obvelor.com.mangaauto.ui.main.di.library

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R
import app.ui.base.ItemType
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.tabs.MangaListener
import obvelor.com.mangaauto.utils.view.recycler.LoadingViewHolder

class RankingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * Entries are read by position in getItemViewType and onBindViewHolder, so every change here
   * must be paired with the matching notify call.
   */
  val listManga = mutableListOf<HTManga?>()
  var listener: MangaListener? = null

  override fun getItemCount(): Int {
    return listManga.size
  }

  override fun getItemViewType(position: Int): Int {
    return if (listManga[position] != null) ItemType.ITEM else ItemType.LOADING
  }

  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    super.onAttachedToRecyclerView(recyclerView)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // Loading rows get no binding. The click handler captures the manga at this position when the
    // row is bound.
    if (getItemViewType(position) == ItemType.ITEM) {
      val mangaHolder = holder as MangaViewHolder
      val manga = listManga[position]
      mangaHolder.bind(manga)
      mangaHolder.itemView.setOnClickListener {
        if (listener != null) {
          listener!!.onMangaSelected(manga)
        }
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    when (viewType) {
      ItemType.ITEM -> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_manga_linear, parent, false)
        return MangaViewHolder(
            view)
      }
      ItemType.LOADING -> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_loading, parent, false)
        return LoadingViewHolder(
            view)
      }
      else -> {
        // Unknown view types fall back to a manga row.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_manga_linear, parent, false)
        return MangaViewHolder(
            view)
      }
    }
  }

  fun replaceItems(mangas: List<HTManga?>) {
    // An empty list skips the diff: the list is cleared and every row is redrawn. reload relies on
    // this to wipe the rows before it adds the loading row.
    if (mangas.isEmpty()) {
      listManga.clear()
      notifyDataSetChanged()
      return
    }
    // The diff compares the current entries with the new ones, and listManga then takes the
    // entries of mangas.
    val diffResult =
      DiffUtil.calculateDiff(
        MangaDiffCallback(
            listManga, mangas))
    diffResult.dispatchUpdatesTo(this)
    listManga.clear()
    listManga.addAll(mangas)
  }

  fun appendItems(mangas: List<HTManga?>) {
    // New entries go after the current last index. For example, with 20 entries and 5 appended,
    // positions 20 to 24 are announced as inserted.
    val positionStart = listManga.size
    listManga.addAll(mangas)
    notifyItemRangeInserted(positionStart, mangas.size)
  }

  fun removeLoadingItem() {
    val lastIndex = listManga.size - 1
    // Only a null in the last slot is removed. A list that ends in a manga, or an empty list, is
    // left as it is.
    if (listManga.size > 0 && listManga[lastIndex] == null) {
      listManga.removeAt(lastIndex)
      notifyItemRemoved(lastIndex)
    }
  }

  // A trailing null entry is shown as the loading row
  fun addLoadingItem() {
    // The condition reduces to "the list is non-empty and already ends in null", and in that case
    // nothing is added. Otherwise one null is appended, including when the list is empty.
    if ((listManga.size <= 0 || listManga[listManga.size - 1] == null) && listManga.size != 0) {
      return
    }
    val mangas = ArrayList<HTManga?>()
    mangas.add(null)
    appendItems(mangas)
  }
}
