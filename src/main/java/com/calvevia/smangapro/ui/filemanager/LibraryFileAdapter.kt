/*
 * Lists folder paths in a RecyclerView and passes a tapped path to onClickDir. setFiles copies the
 * given paths into the adapter's own list and redraws every row. Later changes to the caller's
 * list stay hidden until setFiles runs again.
 */
package com.calvevia.smangapro.ui.filemanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ext.setOnClickAction
import com.calvevia.smangapro.R

class LibraryFileAdapter(val onClickDir: (String)->Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val files: MutableList<String> = mutableListOf()

    override fun getItemCount(): Int = files.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is LibFileViewHolder) {
            holder.bindData(files[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LibFileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_directory, parent,false))
    }

    fun setFiles(listFile: List<String>) {
        files.clear()
        files.addAll(listFile)
        notifyDataSetChanged()
    }

    inner class LibFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(path: String) {
            itemView.findViewById<TextView>(R.id.file_name)!!.text = path
            itemView.setOnClickAction {
                // The path is read by the row's current position at click time, not captured from
                // the bound value.
                onClickDir(files[adapterPosition])
            }
        }
    }
}
