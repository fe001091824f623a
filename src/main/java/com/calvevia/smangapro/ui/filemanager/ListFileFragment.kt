/*
 * Lets the user browse storage and pick a folder of images, then returns that folder's path to the
 * calling activity. With no arguments it lists the storage roots found by getStorageRoots; with a
 * "Path" argument it lists that directory's children. The adapter's first callback pushes a new
 * ListFileFragment for the tapped path onto the activity back stack. The second callback, and the
 * select button through listImages, both go to onFileSelected, which checks permission and image
 * type, puts the parent folder in "folder_path" with RESULT_OK and finishes the activity.
 * onActivityCreated must call setupViews before loadFiles, because loadFiles fills the lateinit
 * fileAdapter.
 */
package com.calvevia.smangapro.ui.filemanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R
import common.foundation.app.device.OtgManager
import app.ui.base.BaseFragment
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.regex.Pattern

class ListFileFragment : BaseFragment() {
    /**
     * The directory shown by this screen. It stays null on the storage-roots listing, where
     * listImages then does nothing.
     */
    private var currentDir: File? = null
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Checked by checkPermissions on every pick; any entry that is not granted blocks the pick.
     */
    private val requiredPermissions = arrayListOf("android.permission.READ_EXTERNAL_STORAGE")

    private lateinit var fileAdapter: FileListAdapter

    /**
     * The result is the folder, not the file. For "/storage/emulated/0/Manga/ch1/001.jpg" the
     * activity receives "folder_path" = "/storage/emulated/0/Manga/ch1". A non-image file only
     * shows a toast, and the screen stays open.
     */
    private fun onFileSelected(file: File) {
        if (checkPermissions()) {
            if (!isImageFile(file)) {
                Toast.makeText(
                    requireContext(),
                    R.string.please_select_video_file,
                    Toast.LENGTH_LONG
                ).show()
            } else {
                val parent = file.parentFile
                val returnIntent = Intent()
                returnIntent.putExtra("folder_path", parent.path)
                requireActivity().setResult(Activity.RESULT_OK, returnIntent)
                requireActivity().finish()
            }
        } else {
            Toast.makeText(requireContext(), R.string.you_have_not_granted_permisson, Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Returns true only when every required permission is granted. Otherwise it requests the
     * denied ones through the activity with code 2910, so the answer goes to the activity's
     * callback rather than to this fragment. It returns false at once without waiting, so the user
     * has to pick again after granting.
     */
    private fun checkPermissions(): Boolean {
        val deniedPermissions = ArrayList<String>()
        for (i in requiredPermissions.indices) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    requiredPermissions[i]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                deniedPermissions.add(requiredPermissions[i])
            }
        }
        return if (deniedPermissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(requireActivity(), deniedPermissions.toTypedArray(), 2910)
            false
        } else {
            true
        }
    }

    /**
     * Path defaults to "/" when the argument bundle lacks it. listFiles returns null for an
     * unreadable path or a non-directory, and in that case the adapter is left unchanged.
     */
    private fun loadFiles() {
        if (arguments != null) {
            val path = arguments!!.getString("Path", "/")
            val textView = requireView().findViewById<TextView>(R.id.tv_path)!!
            textView.text = path
            currentDir = File(path)
            currentDir?.listFiles()?.also { fileAdapter.setFiles(it) }
        }
        // Storage location
        if (arguments == null) {
            // Each root is wrapped as a File and handed to the adapter together with an extra
            // value of 2, unlike the directory listing above.
            val files = ArrayList<File>()
            val storageRoots = getStorageRoots()
            for (path in storageRoots) {
                Timber.d("Storage Item $path")
                files.add(File(path))
            }
            fileAdapter.setFiles(files.toTypedArray(), 2)
        }
    }

    private fun setupViews() {
        compositeDisposable = CompositeDisposable()
        val btnBack = requireView().findViewById<ImageView>(R.id.btn_back)!!
        btnBack.setOnClickListener { requireActivity().onBackPressed() }

        // The first callback opens the item as a new listing one level deeper; the second treats
        // the item as a pick.
        fileAdapter = FileListAdapter({ item ->
            val newFragment = ListFileFragment()
            val args = Bundle()
            args.putString("Path", item.path)
            newFragment.arguments = args
            showFragment(newFragment)
        }, {
            onFileSelected(it)
        })
        val rvFile = requireView().findViewById<RecyclerView>(R.id.rv_file)!!
        rvFile.adapter = fileAdapter
        rvFile.layoutManager = LinearLayoutManager(requireContext())

        // The select button picks the current folder as a whole rather than a single file.
        requireView().findViewById<TextView>(R.id.btn_select)!!.setOnClickListener {
            listImages()
        }
    }

    private val slashPattern = Pattern.compile("/")

    /**
     * Looks only at plain files directly in currentDir, not in subfolders. It keeps names ending
     * in .png, .jpg, .jpeg or .gif in any letter case, such as "A.PNG". Only the first match in
     * listFiles order is passed on, which is enough because onFileSelected returns that file's
     * parent, the current folder itself. When nothing matches, nothing happens.
     */
    private fun listImages() {
        val dir = currentDir ?: return
        val files = dir.listFiles()
        val imageFiles = ArrayList<File>()
        for (file in files) {
            if (file.isFile) {
                if (file.name.endsWith(".png", ignoreCase = true)
                    or file.name.endsWith(".jpg", ignoreCase = true)
                    or file.name.endsWith(".jpeg", ignoreCase = true)
                    or file.name.endsWith(".gif", ignoreCase = true)
                ) {
                    imageFiles.add(file)
                }
            }
        }
        // The folder holds images: it is the pick, returned like a picked image's folder.
        imageFiles.firstOrNull()?.let { onFileSelected(it) }
    }

    /**
     * A case-insensitive suffix test with no dot, so any name ending in these letters passes, for
     * example "scan.JPEG" or "cover.png".
     */
    private fun isImageFile(file: File): Boolean {
        return file.name.endsWith("png", true) or file.name.endsWith("jpg", true) or file.name.endsWith("jpeg", true)
    }

    /**
     * Used by getStorageRoots to decide whether the list gathered from environment variables is
     * discarded.
     */
    fun hasWritePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            "android.permission.WRITE_EXTERNAL_STORAGE"
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Builds the list in stages: first from the EXTERNAL_STORAGE, EMULATED_STORAGE_TARGET and
     * SECONDARY_STORAGE environment variables, then from the app's external files directories,
     * then USB and OTG entries. The synchronized block on the fragment keeps concurrent callers
     * from interleaving, and each call builds a fresh list.
     */
    fun getStorageRoots() = synchronized(this) {
        val storageRoots = ArrayList<String>()
        val EXTERNAL_STORAGE = System.getenv("EXTERNAL_STORAGE")
        val SECONDARY_STORAGE = System.getenv("SECONDARY_STORAGE")
        val EMULATED_STORAGE_TARGET = System.getenv("EMULATED_STORAGE_TARGET")
        if (TextUtils.isEmpty(EMULATED_STORAGE_TARGET)) {
            if (TextUtils.isEmpty(EXTERNAL_STORAGE)) {
                // When neither variable is set, it falls back to the fixed sdcard0 path if that
                // exists, and otherwise to Environment's external storage directory.
                val sdcard = File(defaultStoragePath)
                if (sdcard.exists()) {
                    storageRoots.add(defaultStoragePath)
                } else {
                    val externalStorageDir = Environment.getExternalStorageDirectory()
                    storageRoots.add(externalStorageDir.absolutePath)
                }
            } else {
                if (EXTERNAL_STORAGE != null)
                    storageRoots.add(EXTERNAL_STORAGE)
            }
        } else {
            // Device has emulated storage.
            val path: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                val externalStorageDir = Environment.getExternalStorageDirectory()
                val parts = slashPattern.split(externalStorageDir.absolutePath)
                val last = parts[parts.size - 1]
                // Verify that the last path segment is a number.
                try {
                    Integer.valueOf(last)
                    last
                } catch (e: NumberFormatException) {
                    ""
                }
            } else ""
            if (TextUtils.isEmpty(path)) {
                EMULATED_STORAGE_TARGET?.apply { storageRoots.add(this) }
            } else {
                storageRoots.add(EMULATED_STORAGE_TARGET + File.separator + path)
            }
        }
        // Entries are separated by File.pathSeparator, which is ":" on Android, so
        // "/storage/sdcard1:/storage/usb" gives two roots; trailing empty pieces are dropped.
        if (!TextUtils.isEmpty(SECONDARY_STORAGE)) {
            Collections.addAll(storageRoots,
                *SECONDARY_STORAGE!!.split(File.pathSeparator.toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            )
        }

        // Marshmallow Platform or upper
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasWritePermission()) {
            // On API 23 and up with write permission, everything gathered so far is discarded, and
            // the list is rebuilt from the external files directories below.
            storageRoots.clear()
        }

        // For KitKat and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A directory is added only if it is not already present and is readable as a
            // directory, so duplicates from the earlier stages are skipped.
            val externalDirs = getExternalStorageDirs(requireContext())
            for (extStorageDir in externalDirs) {
                val storage = File(extStorageDir)
                if (!storageRoots.contains(extStorageDir) && isReadableDirectory(storage)) {
                    storageRoots.add(extStorageDir)
                }
            }
        }

        // Determine if root is listed in storage devices, add if necessary.
        if (isRootListed()) {
            storageRoots.add("/")
        }

        // Determine USB storage.
        val usbFile = findUsbStorage()
        // The duplicate check on the path keeps a USB root that matches an existing entry from
        // being listed twice.
        if (usbFile != null && !storageRoots.contains(
                usbFile.path
            )
        ) {
            storageRoots.add(usbFile.path)
        }

        // OTG storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && OtgManager.getInstance().isOtgConnected()) {
            storageRoots.add(otgPath + "/")
        }
        storageRoots
    }

    private val defaultStoragePath = "/storage/sdcard0"
    private val otgPath = "otg:/"

    /**
     * USB storage may be mounted under /mnt/sdcard/usbStorage or /mnt/sdcard/usb_storage.
     */
    fun findUsbStorage(): File? {
        val cardFile = File("/storage")
        try {
            // When /storage cannot be listed, listFiles returns null and the exception it causes
            // is swallowed, so the /mnt paths are tried next. The first executable entry whose
            // name contains neither "self" nor "emulated" (the internal storage) wins.
            for (file in cardFile.listFiles()) {
                if (file.exists() && !file.name.lowercase().contains("self") &&
                        !file.name.lowercase().contains("emulated") && file.canExecute()) {
                    return file
                }
            }
        } catch (ignored: Exception) {
        }
        // Reached only when the /storage scan finds nothing or fails. usbStorage is tried before
        // usb_storage, and null means there is no USB root.
        var usbFile = File("/mnt/sdcard/usbStorage")
        return if (usbFile.exists() && usbFile.canExecute()) {
            usbFile
        } else {
            usbFile = File("/mnt/sdcard/usb_storage")
            if (usbFile.exists() && usbFile.canExecute()) usbFile else null
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.requestFocus()
        setupViews()
        loadFiles()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list_file, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The ?. call covers the case where setupViews never ran and no disposable was created.
        compositeDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Adds the fragment over the activity's whole content area (android.R.id.content) and records
     * the transaction under the class's simple name. The back button calls onBackPressed, which
     * pops one level and reveals the previous listing. An already added fragment is only shown
     * again.
     */
    fun showFragment(fragment: Fragment) {
        val ft = activity!!.supportFragmentManager.beginTransaction()

        if (fragment.isAdded) {
            ft.show(fragment)
        } else {
            ft.add(android.R.id.content, fragment)
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        ft.addToBackStack(fragment.javaClass.simpleName)
        ft.commit()
    }


    // Util functions
    fun getExternalStorageDirs(context: Context): Array<String> {
        val paths = ArrayList<String>()
        val files = context.getExternalFilesDirs("external")
        for (dir in files) {
            if (dir != null) {
                val androidDataPath = "/Android/data"
                val index = dir.absolutePath.indexOf(androidDataPath)
                if (index >= 0) {
                    var path = dir.absolutePath.substring(0, index)
                    try {
                        path = File(path).canonicalPath
                    } catch (e: IOException) {
                        // Keep non-canonical path.
                    }
                    paths.add(path)
                }
            }
        }
        if (paths.isEmpty()) {
            paths.add("/storage/sdcard1")
        }
        return paths.toTypedArray()
    }

    /**
     * Filters the external-files roots so that only directories the app can read are added.
     */
    fun isReadableDirectory(f: File): Boolean {
        return f.canRead() && f.isDirectory
    }

    private fun isRootListed(): Boolean {
        return false
    }
}
