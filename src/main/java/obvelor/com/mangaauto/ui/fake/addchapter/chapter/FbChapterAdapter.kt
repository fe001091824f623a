/*
 * Feeds a list of FBChapter rows to a RecyclerView. It inflates fb_chapter_item views into
 * ChapterViewHolder and passes each row tap to a registered OnChapterClickListener. setListener
 * must be called before any row is tapped, because the click handler reads the lateinit listener.
 */
package obvelor.com.mangaauto.ui.fake.addchapter.chapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.extensions.setOnClickAction
import com.calvevia.smangapro.R
import obvelor.com.mangaauto.data.db.entity.FBChapter

class FbChapterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  private lateinit var listener: OnChapterClickListener

  interface OnChapterClickListener {
    fun onChapterClicked(item: FBChapter)
  }

  private val chapters = ArrayList<FBChapter>()

  override fun getItemCount(): Int = chapters.size

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as ChapterViewHolder).bindChapter(chapters[position])
    holder.itemView.setOnClickAction {
      listener.onChapterClicked(chapters[position])
    }
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder =
      ChapterViewHolder(LayoutInflater.from(parent.context)
          .inflate(R.layout.fb_chapter_item, parent, false))

  fun setListener(listener: OnChapterClickListener) {
    this.listener = listener
  }

  /**
   * Copies the given items into the adapter's own list, so later changes to the caller's list do
   * not reach the adapter, then redraws every row.
   */
  fun setChapters(list: List<FBChapter>) {
    chapters.clear()
    chapters.addAll(list)
    notifyDataSetChanged()
  }
}
