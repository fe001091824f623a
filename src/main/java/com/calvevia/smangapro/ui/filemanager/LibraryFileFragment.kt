/*
 * Keeps the library folders the user has picked, saved as one string in the default shared
 * preferences, and lists them. A row tap or a new pick from ListFileActivity opens GalleryActivity
 * for that folder. A new pick is first added to the history and saved.
 */
package com.calvevia.smangapro.ui.filemanager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseFragment
import app.ui.ext.setOnClickAction
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.calvevia.smangapro.R
import com.calvevia.smangapro.ui.filemanager.gallery.GalleryActivity
import timber.log.Timber

class LibraryFileFragment : BaseFragment() {

    companion object {
        const val LIB_REQUEST_CODE: Int = 1110
    }

    private lateinit var mLibFileAdapter: LibraryFileAdapter
    /**
     * This list is the source of the displayed rows. Each change here needs a setFiles call to
     * show.
     */
    private val mFolderHistory: MutableList<String> = mutableListOf()

    private fun initData() {
        val preference = PreferenceManager.getDefaultSharedPreferences(requireContext())
        preference.getString("folder_history", "")?.let {
            mFolderHistory.clear()
            // Entries are split at the ", " separator written on save where the next absolute path
            // starts, so a comma inside a folder name stays; blanks are dropped, so a missing or
            // empty preference gives an empty history.
            mFolderHistory.addAll(it.split(Regex(", (?=/)")).map { it.trim() }.filter { it.isNotEmpty() })
        }

        Timber.d("mFolderHistory = $mFolderHistory")

        // A row tap sends the path in the folder_path extra, the same key onActivityResult reads
        // from the picker.
        mLibFileAdapter = LibraryFileAdapter { path ->
            val intent = Intent(requireContext(), GalleryActivity::class.java)
            intent.putExtra("folder_path", path)
            startActivity(intent)
        }
        mLibFileAdapter.setFiles(mFolderHistory)
        requireView().findViewById<RecyclerView>(R.id.rv_library_file)!!.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mLibFileAdapter
        }
    }

    private fun initUI() {
        requireView().findViewById<FloatingActionButton>(R.id.btn_add_folder)!!.setOnClickAction {
            startActivityForResult(Intent(requireContext(), ListFileActivity::class.java),
                    LIB_REQUEST_CODE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_library_file, container, false)

    /**
     * Both init steps call requireView, so they run only after onCreateView has returned the
     * inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        initUI()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("Fragment Result")
        // Other request codes and non-OK results go to the superclass. A missing data intent or
        // folder_path extra returns without saving.
        if (requestCode == LIB_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data?.apply {
                val folderPath = getStringExtra("folder_path") ?: return
                Timber.d("folder_path = $folderPath")
                // Duplicates are skipped, so each folder is listed once. The preference is still
                // rewritten and the gallery still opens for a folder already in the list.
                if (mFolderHistory.none { it == folderPath }) {
                    mFolderHistory.add(folderPath)
                    mLibFileAdapter.setFiles(mFolderHistory)
                }
                // Saved as a comma-separated list: toString() without the surrounding brackets
                val value = mFolderHistory.toString().substring(1, mFolderHistory.toString().length - 1)
                // For the history [/sd/A, /sd/B], the stored value is "/sd/A, /sd/B". initData
                // splits this back into the same two paths.
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putString("folder_history", value).apply()
                val intent = Intent(requireContext(), GalleryActivity::class.java).apply {
                    putExtra("folder_path", folderPath)
                }
                startActivity(intent)
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }
}
