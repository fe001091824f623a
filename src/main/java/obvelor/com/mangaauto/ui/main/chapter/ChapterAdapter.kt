/*
 * Keeps the chapter list, the manga and the set of ticked chapters, and binds each row from them.
 * Every click, on the row or on its check box, goes through onRowClick, which either forwards the
 * chapter to the listener or updates checked and posts to the count LiveData. checked is cleared
 * whenever the list or the mode changes, so a selection never outlives the list it was made on.
 * Membership is by object identity, since HTChap defines no equals.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.tabs.ChapterListener

/**
 * The chapters of the server chosen on the manga screen. A tap opens a chapter
 * (onChapterClicked), a long press starts the selection for downloads (onChapterLongClicked) and
 * the delete mark of a downloaded chapter asks to delete its download (onDeleteDownloadClicked). In
 * selection mode a tap ticks or unticks a chapter, and the selected count changes by +1 or -1.
 */
class ChapterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var chapters: List<HTChap> = emptyList()
    private var manga: HTManga? = null
    private var listener: ChapterListener? = null
    private var selectionMode = false
    private val checked = HashSet<HTChap>()
    private val selectedCountLiveData = MutableLiveData<Int>()

    /** The ticked chapters, in list order. */
    val checkedChapters: List<HTChap?>
        get() = chapters.filter { it in checked }

    fun setManga(manga: HTManga) {
        this.manga = manga
        notifyDataSetChanged()
    }

    fun setListener(listener: ChapterListener) {
        this.listener = listener
    }

    fun getSelectedCountLiveData(): LiveData<Int> = selectedCountLiveData

    fun setChapters(chapters: List<HTChap>) {
        this.chapters = chapters
        checked.clear()
        notifyDataSetChanged()
    }

    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
        checked.clear()
        notifyDataSetChanged()
    }

    /** The screen sets its count to 0 first, so selecting all adds the whole list. */
    fun selectAll(all: Boolean) {
        checked.clear()
        if (all) {
            checked.addAll(chapters)
            selectedCountLiveData.value = chapters.size
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = chapters.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chapter, parent, false)
        return ChapterViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chapter = chapters[position]
        holder as ChapterViewHolder
        holder.title.text = chapter.title
        holder.time.text = chapter.time
        // Read chapters are dimmed; the one being read is marked.
        val context = holder.itemView.context
        holder.title.setTextColor(ContextCompat.getColor(context,
            if (chapter.isRead) R.color.chapter_read else R.color.chapter_unread))
        // While no manga has been set the comparison is against null, so no row shows the reading
        // mark.
        holder.reading.visibility = if (manga?.chapReading == chapter.id) View.VISIBLE else View.GONE
        holder.checkBox.visibility = if (selectionMode) View.VISIBLE else View.GONE
        holder.checkBox.isChecked = chapter in checked
        holder.delete.visibility = if (chapter.downloaded && !selectionMode) View.VISIBLE else View.GONE
    }

    private fun onRowClick(position: Int) {
        // adapterPosition is -1 while the row is being laid out again; getOrNull returns null for
        // it, and the click is dropped.
        val chapter = chapters.getOrNull(position) ?: return
        if (!selectionMode) {
            listener?.onChapterClicked(chapter)
            return
        }
        if (checked.remove(chapter)) {
            // LiveData passes on every assignment even when the value repeats, so two ticks in a
            // row deliver 1 twice.
            selectedCountLiveData.value = -1
        } else {
            checked.add(chapter)
            selectedCountLiveData.value = 1
        }
        notifyItemChanged(position)
    }

    private inner class ChapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_chapter_title)
        val time: TextView = view.findViewById(R.id.tv_chapter_time)
        val reading: View = view.findViewById(R.id.tv_chapter_reading)
        val checkBox: CheckBox = view.findViewById(R.id.cb_chapter_selected)
        val delete: View = view.findViewById(R.id.btn_delete_download)

        init {
            view.setOnClickListener { onRowClick(adapterPosition) }
            // The check box toggles itself first, and notifyItemChanged in onRowClick then rebinds
            // it from checked, so its tick always matches the set.
            checkBox.setOnClickListener { onRowClick(adapterPosition) }
            view.setOnLongClickListener {
                if (!selectionMode) listener?.onChapterLongClicked()
                // Returning true consumes the long press outside selection mode; inside that mode
                // the press is left unconsumed and does nothing here.
                !selectionMode
            }
            delete.setOnClickListener {
                chapters.getOrNull(adapterPosition)?.let { listener?.onDeleteDownloadClicked(it) }
            }
        }
    }
}
