/*
 * Binds one image row: Glide loads the image's string, a cropped file URI or an upload's download
 * URL, into the row's ImageView.
 */
package obvelor.com.mangaauto.ui.fake.addchapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import com.calvevia.smangapro.R

import obvelor.com.mangaauto.data.db.entity.FBImage

class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  fun bind(fbImage: FBImage) {
    Glide.with(itemView.context).load(fbImage.image)
        .into(itemView.findViewById<ImageView>(R.id.img_fb_image))
  }
}
