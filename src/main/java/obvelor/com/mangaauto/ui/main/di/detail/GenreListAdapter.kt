/*
 * Shows genres as rows in a RecyclerView, where a null entry in genres is drawn as a loading
 * footer instead of a genre. The view type comes from whether the entry is null, so adding or
 * removing a null is all it takes to show or hide the spinner. setGenres replaces the whole list
 * and scrolls to the top, while appendGenres adds entries at the end. addLoadingItem and
 * removeLoadingItem keep at most one null, at the tail. A tap on a row passes that row's genre to
 * the listener set through setGenreListener.
 */
package obvelor.com.mangaauto.ui.main.di.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.calvevia.smangapro.R
import app.ui.base.ItemType
import obvelor.com.mangaauto.data.db.entity.HTGenre
import obvelor.com.mangaauto.ui.main.tabs.GenreListener
import obvelor.com.mangaauto.utils.view.recycler.LoadingViewHolder

class GenreListAdapter
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // A null entry stands for the loading footer.
    val genres: MutableList<HTGenre?> = mutableListOf()
    lateinit var recyclerView: RecyclerView

    var listener: GenreListener? = null
        private set

    override fun getItemCount(): Int {
        return genres.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (genres[position] != null) {
            ItemType.ITEM
        } else {
            ItemType.LOADING
        }
    }

    fun setGenreListener(listener: GenreListener) {
        this.listener = listener
    }

    fun removeLoadingItem() {
        val lastIndex = genres.size - 1
        // The size check keeps an empty list from reading index -1; e.g. [A, B, null] has
        // lastIndex 2, so the null is removed and notifyItemRemoved(2) is sent.
        if (genres.size > 0 && genres[lastIndex] == null) {
            genres.removeAt(lastIndex)
            notifyItemRemoved(lastIndex)
        }
    }

    fun addLoadingItem() {
        // A footer is added only when the list is empty or its last entry is a genre, so repeated
        // calls never stack footers: [A] becomes [A, null], and a second call sees the null and
        // does nothing.
        if (genres.size <= 0 || genres[genres.size - 1] != null || genres.size == 0) {
            val list: MutableList<HTGenre?> = ArrayList()
            list.add(null)
            appendGenres(list)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows need no binding, so only genre rows get data and a click handler.
        if (getItemViewType(position) == ItemType.ITEM) {
            (holder as GenreViewHolder).bind(genres[position])
            holder.itemView.setOnClickListener {
                // The genre is read at click time using the position captured when the row was
                // bound.
                listener?.onGenreSelected(genres[position])
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ItemType.ITEM) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_genre, parent, false)
            return GenreViewHolder(view)
        } else if (viewType == ItemType.LOADING) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            val loadingViewHolder = LoadingViewHolder(view)
            val layoutParams = loadingViewHolder.itemView.layoutParams
            (layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
            return loadingViewHolder
        } else {
            // Any unknown view type falls back to a plain genre row.
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_genre, parent, false)
            return GenreViewHolder(view)
        }
    }

    fun setGenres(genres: List<HTGenre>) {
        // Clearing first also drops any loading footer, since the new list holds no nulls.
        this.genres.clear()
        this.genres.addAll(genres)
        notifyDataSetChanged()
        // recyclerView is set only in onAttachedToRecyclerView, so calling this before the adapter
        // is attached throws UninitializedPropertyAccessException.
        recyclerView.scrollToPosition(0)
    }

    fun appendGenres(genres: List<HTGenre?>) {
        // The old size is where the new block starts; e.g. 5 genres plus one null gives
        // notifyItemRangeInserted(5, 1).
        val lastPosition = this.genres.size
        this.genres.addAll(genres)
        notifyItemRangeInserted(lastPosition, genres.size)
    }
}
