/*
 * Displays a list of image path strings in a RecyclerView with a single row layout, loading each
 * path into the row's ImageView through Glide. The paths come in through setImages, and each bound
 * row shows the entry at its position.
 */
package com.calvevia.smangapro.ui.filemanager.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calvevia.smangapro.R

class GalleryAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val images: MutableList<String> = mutableListOf()

    /**
     * GalleryFragment calls this before the adapter is attached to its RecyclerView, so the first
     * layout reads the paths stored here.
     */
    fun setImages(listImage: List<String>) {
        images.clear()
        images.addAll(listImage)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_gallery, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GalleryAdapter.ImageViewHolder) {
            holder.bind(images[position])
        }
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(image: String) {
            // Glide ties the load to the row's context and drops any earlier request on the same
            // ImageView when a recycled row is bound again.
            Glide.with(itemView.context)
                .load(image)
                .into(itemView.findViewById<ImageView>(R.id.img_photo)!!)
        }
    }
}
