/*
 * Shows a list of File entries in a RecyclerView, inflating one row layout for directories and
 * another for files, and reports taps through the two constructor callbacks. setFiles replaces the
 * whole list and stores a view mode that only directory rows read; after each notifyDataSetChanged
 * the RecyclerView rebuilds rows through getItemViewType, onCreateViewHolder and onBindViewHolder.
 */
package com.calvevia.smangapro.ui.filemanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R
import java.io.File

class FileListAdapter(
    val onClickDir: (File) -> Unit,
    val onClickFile: (File) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only setFiles changes this list; the caller's array is copied in and not kept.
     */
    private val files: MutableList<File> = mutableListOf()

    companion object {
        private const val VIEW_TYPE_FILE = 1
        private const val VIEW_TYPE_DIRECTORY = 2
    }

    override fun getItemCount(): Int {
        return files.size
    }

    /**
     * Directories map to 2 and everything else, including paths that no longer exist, to 1;
     * onCreateViewHolder switches on this value to pick the row layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (files[position].isDirectory) VIEW_TYPE_DIRECTORY else VIEW_TYPE_FILE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_DIRECTORY) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_directory, parent, false)
            return DirectoryViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_file, parent, false)
            return FileViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder class decides which bind runs, and only directory rows get the position and
        // view mode.
        if (holder is FileListAdapter.DirectoryViewHolder) {
            holder.bind(files[position], position, viewMode)
        } else if (holder is FileListAdapter.FileViewHolder) {
            holder.bind(files[position])
        }
    }

    /**
     * Defaults to 1, and any value other than 2 makes directory rows show their plain name.
     */
    private var viewMode: Int = 1
    fun setFiles(
        list: Array<File>,
        viewMode: Int = 1
    ) {
        // The mode is stored before notifyDataSetChanged so the rows rebound afterwards already
        // see the new value.
        this.viewMode = viewMode
        files.clear()
        files.addAll(list)
        notifyDataSetChanged()
    }

    inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(file: File) {
            itemView.findViewById<TextView>(R.id.file_name)!!.text = file.name
            itemView.setOnClickListener {
                // The file is looked up by the holder's current position when the tap happens, not
                // taken from the file passed to bind.
                onClickFile(files[adapterPosition])
            }
        }
    }

    inner class DirectoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(file: File, position: Int, mode: Int) {
            // In mode 2 the first entry is labelled as internal storage
            if (mode == 2) {
                if (position == 0) {
                    itemView.findViewById<TextView>(R.id.file_name)!!.text = itemView.context.getString(R.string.internal_storage)
                } else {
                    itemView.findViewById<TextView>(R.id.file_name)!!.text = file.name
                }
            } else {
                itemView.findViewById<TextView>(R.id.file_name)!!.text = file.name
            }
            itemView.setOnClickListener {
                // As with file rows, the directory is read from the list at tap time by current
                // position.
                onClickDir(files[adapterPosition])
            }
        }
    }
}
