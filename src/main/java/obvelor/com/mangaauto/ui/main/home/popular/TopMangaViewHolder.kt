/*
 * Fills a grid item with an HTManga's title and a Glide-loaded cover. A null manga leaves the
 * views as they were.
 */
package obvelor.com.mangaauto.ui.main.home.popular

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.item_manga_grid.view.*

import obvelor.com.mangaauto.data.db.entity.HTManga

class TopMangaViewHolder(view: View) : RecyclerView.ViewHolder(view) {

	fun bindManga(manga: HTManga?) {
		manga?.apply {
			val mangaTitle = itemView.tv_manga_title
			mangaTitle.text = title
			// Center-crop fills the cover view, and DATA caches only the downloaded image data on
			// disk, not the cropped result.
			val options = RequestOptions().transform(CenterCrop()).diskCacheStrategy(DiskCacheStrategy.DATA)

			Glide.with(itemView.context)
				.load(imageUrl)
				.apply(options)
				.into(itemView.img_cover)
		}
	}
}
