/*
 * Binds one HTManga into a list row: the title, a time label shown only when time is non-empty,
 * chapter text from info1, and a cover image loaded with Glide. Each visible field is set on both
 * branches of its check, so a recycled row never keeps stale time or chapter text. A null manga
 * leaves the row unchanged.
 */
package obvelor.com.mangaauto.ui.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.calvevia.smangapro.R.id as ViewIds
import obvelor.com.mangaauto.data.db.entity.HTManga

class MangaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindManga(manga: HTManga?) {
        if (manga != null) {
            itemView.findViewById<TextView>(ViewIds.tv_manga_title).text = manga.title
            // For example, a time of null or "" hides the label, while "12:00" shows it with that
            // text.
            val showTime = !manga.time.isNullOrEmpty()
            if (showTime) {
                // The label is set back to VISIBLE on every bind because a recycled row may have
                // been set to GONE for an earlier item.
                itemView.findViewById<TextView>(ViewIds.tv_manga_time).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.tv_manga_time).text = manga.time
            } else {
                // GONE, unlike INVISIBLE, also removes the label's space from the layout.
                itemView.findViewById<TextView>(ViewIds.tv_manga_time).visibility = View.GONE
            }
            // When info1 is null or empty, the chapter text is cleared, so a reused row shows none.
            val showChapter = !manga.info1.isNullOrEmpty()
            if (showChapter) {
                itemView.findViewById<TextView>(ViewIds.tv_manga_chap).text = manga.info1
            } else {
                itemView.findViewById<TextView>(ViewIds.tv_manga_chap).text = ""
            }


            // DATA caches the original downloaded image, not the cropped result, so the center
            // crop is reapplied from the disk cache on each bind.
            val options: RequestOptions = RequestOptions()
                    .transform(CenterCrop())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)

            // Loading into the same ImageView replaces any earlier request on it, so a fast scroll
            // does not leave an old cover in a reused row.
            Glide.with(itemView.context)
                    .load(manga.imageUrl)
                    .apply(options)
                    .into(itemView.findViewById<ImageView>(ViewIds.img_cover))


        }

    }

}
