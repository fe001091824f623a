/*
 * Feeds HTManga items into a staggered grid and supports paging. A null entry marks the loading
 * footer, which is drawn full-width with the loading layout. setMangas replaces the list and
 * scrolls to the top. appendMangas and the footer methods add or remove entries at the end, with
 * range notifications. The adapter must be attached to a RecyclerView before setMangas is called,
 * because that method uses mRecyclerView.
 */
package obvelor.com.mangaauto.ui.main.home.popular

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.calvevia.smangapro.R

import app.ui.extensions.setOnClickAction
import app.ui.base.ItemType

import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.tabs.MangaListener
import obvelor.com.mangaauto.ui.main.di.library.MangaViewHolder
import obvelor.com.mangaauto.utils.view.recycler.LoadingViewHolder

class MangaGridRvAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	val mangas= arrayListOf<HTManga?>()
	lateinit var mRecyclerView: RecyclerView
	var listener: MangaListener? = null
		private set

	override fun getItemCount() = mangas.size

	/**
	 * The view type depends only on whether the entry is null.
	 */
	override fun getItemViewType(position: Int): Int {
		return if(mangas[position]!=null){
			ItemType.ITEM
		} else {
			ItemType.LOADING
		}
	}

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)

		mRecyclerView = recyclerView

	}

	fun setOnMangaSelectedListener(listener: MangaListener) {
		this.listener = listener
	}

	fun setMangas(newMangas: List<HTManga>) {
		mangas.clear()
		mangas.addAll(newMangas)
		notifyDataSetChanged()
		mRecyclerView.scrollToPosition(0)
	}

	fun appendMangas(newMangas: List<HTManga?>) {
		// With 20 entries, appending 10 notifies an insert of 10 rows starting at position 20.
		val insertIndex= mangas.size
		mangas.addAll(newMangas)
		notifyItemRangeInserted(insertIndex,newMangas.size)
	}

	// A null entry stands for the loading footer
	fun addLoadingFooter() {
		// The footer is added only when the list is empty or its last entry is a real manga, so
		// two footers never end up next to each other.
		if (mangas.size<=0||mangas[mangas.size-1]!=null||mangas.size==0){
			val list= arrayListOf<HTManga?>()
			list.add(null)
			appendMangas(list)
		}
	}

	fun removeLoadingFooter() {
		if (mangas.size>0&&mangas[mangas.size-1]==null){
			mangas.removeAt(mangas.size-1)
			// After the removal the size equals the footer's old index. For example, 21 entries
			// with the footer at 20 leave a size of 20, so position 20 is notified.
			notifyItemRemoved(mangas.size)
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val viewType = getItemViewType(position)
		if (viewType == ItemType.ITEM){
			val mangaVH=holder as TopMangaViewHolder
			mangaVH.bindManga(mangas[position])
			holder.itemView.setOnClickAction {
				// The manga is looked up when the click happens, using the position the row was
				// bound at.
				listener?.onMangaSelected(mangas[position])
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		if (viewType == ItemType.ITEM){
			val itemView = LayoutInflater.from(parent.context)
				.inflate(R.layout.item_manga_grid, parent, false)
			return TopMangaViewHolder(itemView)
		} else if(viewType==ItemType.LOADING){
			val view = LayoutInflater.from(parent.context)
				.inflate(R.layout.item_loading, parent, false)
			val vh = LoadingViewHolder(view)
			(vh.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).let { params ->
				params.setFullSpan(true)
			}
			return vh
		} else {
			val itemView = LayoutInflater.from(parent.context)
				.inflate(R.layout.item_manga_linear, parent, false)
			return MangaViewHolder(itemView)
		}
	}

}
