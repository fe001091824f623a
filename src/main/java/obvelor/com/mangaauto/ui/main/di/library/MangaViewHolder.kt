/*
 * Fills one manga row of the list: bind writes the title, rating and two info texts into the row's
 * views and has Glide load the cover image, center-cropped, into the cover view. A null manga
 * leaves the row untouched.
 */
package obvelor.com.mangaauto.ui.main.di.library

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.calvevia.smangapro.R
import obvelor.com.mangaauto.data.db.entity.HTManga

class MangaViewHolder(view: View) : RecyclerView.ViewHolder(view) {

  //region Bind
  fun bind(manga: HTManga?) {
    if (manga != null) {
      //Title
      itemView.findViewById<TextView>(R.id.tv_manga_title).text = manga.title
      //Rating
      if (manga.rate >= 0) {
        // Ratings of zero or more are printed as their value, so a rate of 0 still shows "0";
        // negative ratings show as blank text.
        itemView.findViewById<TextView>(R.id.tv_manga_rating).text = "${manga.rate}"
      } else {
        itemView.findViewById<TextView>(R.id.tv_manga_rating).text = ""
      }
      //Info 1
      if (!manga.info1.isNullOrEmpty()) {
        itemView.findViewById<TextView>(R.id.tv_manga_genre).text = manga.info1
      } else {
        itemView.findViewById<TextView>(R.id.tv_manga_genre).text = ""
      }
      //Info 2
      if (!manga.info2.isNullOrEmpty()) {
        itemView.findViewById<TextView>(R.id.tv_manga_chap).text = manga.info2
      } else {
        itemView.findViewById<TextView>(R.id.tv_manga_chap).text = ""
      }

      // DiskCacheStrategy.DATA keeps the downloaded source data on disk rather than the cropped
      // result.
      Glide.with(itemView.context)
          .load(manga.imageUrl)
          .apply(
              RequestOptions()
                  .transform(
                      CenterCrop())
                  .diskCacheStrategy(
                          DiskCacheStrategy.DATA))
          .into(itemView.findViewById<ImageView>(R.id.img_cover))
    }
  }
  //endregion
}
