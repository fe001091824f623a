/*
 * Lists the image files directly inside the folder named by the folder_path argument and shows
 * them in a vertical RecyclerView through GalleryAdapter. onCreateView inflates the layout first,
 * then onActivityCreated builds the adapter, fills it with the file paths and attaches it.
 * Subfolders are not searched, and a missing or unreadable folder leaves the gallery empty.
 */
package com.calvevia.smangapro.ui.filemanager.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.AppLogger
import app.ui.base.BaseFragment
import com.calvevia.smangapro.R
import java.io.File

class GalleryFragment : BaseFragment() {

    private lateinit var galleryAdapter: GalleryAdapter

    /**
     * Returns null when path is null or cannot be listed, otherwise the regular files that pass
     * isImageFile, in the order listFiles gives.
     */
    private fun listImageFiles(path: String?): List<File>? {
        if (path != null) {
            val f = File(path)
            // listFiles() is null when the path is not a readable directory
            val files: Array<File> = f.listFiles() ?: return null
            val imageFiles = mutableListOf<File>()
            for (inFile in files) {
                if (inFile.isFile && isImageFile(inFile)) {
                    imageFiles.add(inFile)
                }
            }
            AppLogger.debug("List Image = $imageFiles")
            return imageFiles
        }
        return null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        galleryAdapter = GalleryAdapter()
        arguments?.let { arg ->
            listImageFiles(arg.getString("folder_path"))?.map { it.path }?.apply {
                galleryAdapter.setImages(this)
            }
        }
        // The view already exists here because onCreateView ran first, so requireView does not
        // throw.
        requireView().findViewById<RecyclerView>(R.id.rv_gallery)!!.apply {
            layoutManager = LinearLayoutManager(
                requireContext()
            )
            adapter = galleryAdapter
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }

    /**
     * A case-insensitive check on the end of the name, so photo.JPG and scan.jpeg pass while
     * notes.txt does not.
     */
    private fun isImageFile(file: File): Boolean {
        return file.name.endsWith(
            "png",
            ignoreCase = true
        ) || file.name.endsWith("jpg", ignoreCase = true) || file.name.endsWith(
            "jpeg",
            ignoreCase = true
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
