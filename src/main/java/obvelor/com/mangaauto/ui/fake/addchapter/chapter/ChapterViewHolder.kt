/*
 * Holds one chapter row of a list and, on each bind, looks up the row's title view by id and
 * writes the chapter's title into it.
 */
package obvelor.com.mangaauto.ui.fake.addchapter.chapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvevia.smangapro.R.id as ViewIds

import obvelor.com.mangaauto.data.db.entity.FBChapter

class ChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindChapter(chapter: FBChapter) {
        itemView.findViewById<TextView>(ViewIds.tv_chapter_title).text =
            chapter.title
    }
}
