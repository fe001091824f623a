/*
 * Fills one manga row from an HTManga: its title, rating, two info lines and a cover loaded with
 * Glide. It also switches between the more button and the favourite checkbox based on the page
 * mode. Every text field is overwritten on each bind, so a recycled row shows nothing from its
 * previous manga. A null manga leaves the row untouched.
 */
package obvelor.com.mangaauto.ui.main.home

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.calvevia.smangapro.R.id as ViewIds
import obvelor.com.mangaauto.data.db.entity.HTManga

class MangaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(manga: HTManga?, mode: Int) {

        // A null manga returns early, so every view keeps whatever the last bind put there.
        manga ?: return

        itemView.findViewById<TextView>(ViewIds.tv_manga_title).text = manga.title
        // A negative rate blanks the rating, for example -1 shows nothing while 4 shows its
        // toString form.
        if (manga.rate >= 0)
            itemView.findViewById<TextView>(ViewIds.tv_manga_rating).text = manga.rate.toString()
        else
            itemView.findViewById<TextView>(ViewIds.tv_manga_rating).text = ""

        // Null or empty text clears the field, so text from a previously bound manga cannot remain
        // in a reused row.
        if (!manga.info1.isNullOrEmpty()) {
            itemView.findViewById<TextView>(ViewIds.tv_manga_genre).text = manga.info1
        } else {
            itemView.findViewById<TextView>(ViewIds.tv_manga_genre).text = ""
        }

        if (!manga.info2.isNullOrEmpty()) {
            itemView.findViewById<TextView>(ViewIds.tv_manga_chap).text = manga.info2
        } else {
            itemView.findViewById<TextView>(ViewIds.tv_manga_chap).text = ""
        }

        // The cover is center-cropped to fill the view, and the disk cache stores the downloaded
        // source data rather than the cropped result.
        val options = RequestOptions()
            .transform(CenterCrop())
            .diskCacheStrategy(DiskCacheStrategy.DATA)
        Glide.with(itemView.context)
            .load(manga.imageUrl)
            .apply(options)
            .into(itemView.findViewById<ImageView>(ViewIds.img_cover))

        // Mode 2 shows a checked favourite box in place of the more button
        when (mode) {
            // A mode outside 1, 2 and 3 changes neither view, so the row keeps the visibility set
            // by its previous bind.
            1, 3 -> {
                itemView.findViewById<ImageView>(ViewIds.btn_more).visibility = View.VISIBLE
                itemView.findViewById<CheckBox>(ViewIds.cb_favorite).visibility = View.GONE
            }
            2 -> {
                itemView.findViewById<ImageView>(ViewIds.btn_more).visibility = View.GONE
                itemView.findViewById<CheckBox>(ViewIds.cb_favorite).visibility = View.VISIBLE
                itemView.findViewById<CheckBox>(ViewIds.cb_favorite).isChecked = true
            }
        }
    }
}
