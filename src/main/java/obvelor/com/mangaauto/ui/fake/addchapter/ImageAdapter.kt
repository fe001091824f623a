/*
 * Keeps its own copy of the image list and shows each entry in an ImageViewHolder inflated from
 * item_image. setImages replaces the whole copy and redraws every row, so later changes to the
 * caller's list show only after another call.
 */
package obvelor.com.mangaauto.ui.fake.addchapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.calvevia.smangapro.R

import obvelor.com.mangaauto.data.db.entity.FBImage

class ImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  private val images = mutableListOf<FBImage>()

  fun setImages(newImages: List<FBImage>) {
    // Clearing first means passing the same list again shows each image once, not twice.
    images.clear()
    images.addAll(newImages)
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return images.size
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as ImageViewHolder).bind(images[position])
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false)
    return ImageViewHolder(view)
  }
}
