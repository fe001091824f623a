/*
 * Drives FileExplorerActivity and the activities it starts through Robolectric. The library list
 * comes from the folder_history preference. The add button starts ListFileActivity, and its result
 * adds the chosen folder, saves it to folder_history and opens GalleryActivity with a folder_path
 * extra. A library row opens the gallery, which lists only the folder's image files.
 */
package com.calvevia.smangapro.ui.filemanager

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R
import com.calvevia.smangapro.ui.filemanager.gallery.GalleryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileExplorerTest {
    private val app = RuntimeEnvironment.getApplication() as Application

    /**
     * Runs pending main-looper work, such as list layouts, before rows are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Every row view must be a TextView, or the cast fails.
     */
    private fun rowTexts(list: RecyclerView) =
        (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }

    private fun list(activity: Activity, id: Int) = activity.findViewById<RecyclerView>(id)!!

    /** The list of the fragment on top: the picker stacks one fragment per opened folder. */
    private fun topList(activity: AppCompatActivity, id: Int): RecyclerView =
        activity.supportFragmentManager.fragments.last().view!!.findViewById(id)!!

    /**
     * Two image files and one text file, so a gallery of two items shows the text file was left
     * out.
     */
    private fun folderWithImages(name: String): File =
        File(Environment.getExternalStorageDirectory(), name).apply {
            mkdirs()
            File(this, "page1.png").writeBytes(byteArrayOf(1))
            File(this, "page2.jpg").writeBytes(byteArrayOf(2))
            File(this, "notes.txt").writeText("not an image")
        }

    @Test
    fun libraryListsTheSavedFolders() {
        // The paths are stored as one string joined by a comma and a space; the library shows them
        // split, without the space.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("folder_history", "/sdcard/comics, /sdcard/scans").apply()

        val explorer = Robolectric.buildActivity(FileExplorerActivity::class.java).setup().get()
        idle()

        assertEquals(listOf("/sdcard/comics", "/sdcard/scans"),
            rowTexts(list(explorer, R.id.rv_library_file)))
    }

    @Test
    fun addFolderPicksAFolderOnStorageAndAddsIt() {
        // Granted before any activity reads external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val folder = folderWithImages("comics")
        val explorer = Robolectric.buildActivity(FileExplorerActivity::class.java).setup().get()
        idle()

        explorer.findViewById<android.view.View>(R.id.btn_add_folder)!!.performClick()
        // Peeking leaves the intent in place; it is reused to build the picker and to route its
        // result back.
        val pickerIntent = shadowOf(explorer).peekNextStartedActivityForResult().intent
        assertEquals(ListFileActivity::class.java.name, pickerIntent.component!!.className)

        val picker = Robolectric.buildActivity(ListFileActivity::class.java, pickerIntent).setup().get()
        idle()
        // The storage roots: the first row is the internal storage; open it, then the folder.
        topList(picker, R.id.rv_file).getChildAt(0)!!.performClick()
        idle()
        val storageRows = topList(picker, R.id.rv_file)
        // The row is found by its text, so the test does not depend on where comics falls in the
        // listing.
        storageRows.getChildAt(rowTexts(storageRows).indexOf("comics"))!!.performClick()
        idle()
        // Back returns to the folder above; open the folder again
        picker.onBackPressed()
        idle()
        assertTrue(rowTexts(topList(picker, R.id.rv_file)).contains("comics"))
        topList(picker, R.id.rv_file).let { it.getChildAt(rowTexts(it).indexOf("comics"))!!.performClick() }
        idle()
        // Selecting in the open folder finishes the picker with RESULT_OK and the folder in its
        // result intent.
        picker.supportFragmentManager.fragments.last().view!!.findViewById<TextView>(R.id.btn_select)!!.performClick()

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // receiveResult hands the picker's result to the explorer as if the picker had returned.
        shadowOf(explorer).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        idle()

        // Only the added folder is listed, since no history was saved beforehand.
        assertEquals(listOf(folder.path), rowTexts(list(explorer, R.id.rv_library_file)))
        // A single saved folder is stored as its bare path.
        assertEquals(folder.path,
            PreferenceManager.getDefaultSharedPreferences(app).getString("folder_history", null))
        // Adding the folder also starts the gallery for it straight away.
        val gallery = shadowOf(explorer).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        assertEquals(folder.path, gallery.getStringExtra("folder_path"))
    }

    @Test
    fun aFolderOpensTheGalleryOfItsImages() {
        val folder = folderWithImages("scans")
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("folder_history", folder.path).apply()
        val explorer = Robolectric.buildActivity(FileExplorerActivity::class.java).setup().get()
        idle()

        // Clicking a library row starts the gallery for that row's folder.
        list(explorer, R.id.rv_library_file).getChildAt(0)!!.performClick()
        val intent = shadowOf(explorer).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, intent.component!!.className)
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().get()
        idle()

        val images = list(gallery, R.id.rv_gallery)
        // Two of the three files are images; the text file is skipped.
        assertEquals(2, images.adapter!!.itemCount)
        // Both items are laid out, and each is an ImageView row.
        assertEquals(2, images.childCount)
        assertTrue((0 until images.childCount).all { images.getChildAt(it) is ImageView })
    }
}
