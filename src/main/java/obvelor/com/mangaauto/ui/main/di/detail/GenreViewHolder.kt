/*
 * Writes a genre's title and manga count into the row's two text views; for a null genre it leaves
 * the views untouched.
 */
package obvelor.com.mangaauto.ui.main.di.detail

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R.id as ViewIds
import obvelor.com.mangaauto.data.db.entity.HTGenre

class GenreViewHolder (view: View): RecyclerView.ViewHolder(view) {

    fun bind(genre: HTGenre?) {
        if (genre != null) {
            itemView.findViewById<TextView>(ViewIds.title_genre).text = genre.title
            itemView.findViewById<TextView>(ViewIds.genre_number_manga).text = genre.mangaCount
        }
    }

}
