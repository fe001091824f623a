/*
 * Checks the Library tab by hosting HomeFragment in a bare activity over the database, seeded
 * directly with mangas flagged recent or favourite. Downloaded chapters are seeded together with
 * page files laid out as the downloader writes them. Each ViewPager page is reached through
 * HomePagerAdapter.getItem, and its rows are read from the RecyclerView's laid-out children. A
 * page's rows count only while the list is visible. The tests check which titles each page lists
 * and the no-data views. They also check the row menu chosen from the latest popup, the favourite
 * box, which signs the remote copy out too, and the files and flags left afterwards.
 */
package obvelor.com.mangaauto.ui.main.home

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.favorite.FavoriteRepository
import com.calvevia.smangapro.R
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import obvelor.com.mangaauto.SiteTest
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The Library tab (HomeFragment in a host activity, as MainActivity shows it) over the database. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest : SiteTest() {
    private fun store(title: String, recent: Boolean = false, favourite: Boolean = false): HTManga {
        // The URL is built from the lowercased title, so each title gives its own URL for
        // getMangaByUrl to find.
        val manga = HTManga(0, title, "https://site.example/manga/${title.lowercase()}", null, null)
        manga.setIsRecent(recent)
        manga.setIsFavorite(favourite)
        // The id from the insert is written back, so chapters and file paths can refer to it.
        manga.id = io { mangas.insertManga(manga) }
        return manga
    }

    /** A downloaded chapter of the manga, with a page file where the downloader puts it. */
    private fun download(manga: HTManga, title: String): File {
        // Marked downloaded and tied to the manga before the insert; the id of the inserted
        // chapter comes back as the first element.
        val chapter = HTChap(title, "${manga.url}/$title", "", 1, 0).apply { idManga = manga.id; downloaded = true }
        val id = io { chapters.insertChapters(listOf(chapter)) }[0]
        // The same root/mangaId/chapterId layout the downloader uses for its pages.
        val dir = File(app.getExternalFilesDir("files"), "${manga.id}/$id")
        dir.mkdirs()
        // A small non-empty page file, so its existence after a delete can be checked.
        File(dir, "1.jpg").writeBytes(byteArrayOf(1, 2, 3))
        return dir
    }

    private fun stored(manga: HTManga) = io { mangas.getMangaByUrl(manga.url).blockingFirst() }

    private fun openLibrary(): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, HomeFragment()).commitNow()
        // Runs the loads the fragment posted, so the pages have started to fill before a test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun AppCompatActivity.page(position: Int): View =
        (findViewById<ViewPager>(R.id.pager_home).adapter as HomePagerAdapter).getItem(position).requireView()

    /** The rows a page shows; none while its no-data view stands in for the list. */
    private fun View.rows(): List<View> {
        val list = findViewById<RecyclerView>(R.id.rv_data)
        // A hidden list counts as empty even if it still holds old children.
        if (list.visibility != View.VISIBLE) return emptyList()
        // Only laid-out children are read, which covers every row for these few rows.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.titles() = rows().map { it.findViewById<TextView>(R.id.tv_manga_title).text.toString() }

    /**
     * Empty means both: the no-data view shown and the list gone.
     */
    private fun View.showsNoData() = findViewById<View>(R.id.no_data_view).visibility == View.VISIBLE &&
        findViewById<View>(R.id.rv_data).visibility == View.GONE

    /** Chooses the item of the popup menu a row's more button opened. */
    private fun choosePopupItem(text: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val popup: PopupWindow = shadowOf(app).latestPopupWindow
        // The menu list is looked for inside the popup's content, or as the content itself.
        val items = popup.contentView.findViewById<ListView>(android.R.id.list)
            ?: (popup.contentView as? ListView) ?: error("no menu list")
        // The first item must be the expected action before it is clicked.
        assertEquals(text, items.adapter.getItem(0).toString())
        items.performItemClick(null, 0, 0)
    }

    @Test
    fun eachPageListsItsMangasAndARowOpensTheMangaScreen() {
        val alpha = store("Alpha", recent = true)
        store("Beta", favourite = true)
        store("Gamma", recent = true, favourite = true)
        val delta = store("Delta")
        download(delta, "c1")
        // Alpha gets a chapter that is not downloaded, so it must stay off the downloaded page.
        io { chapters.insertChapters(listOf(HTChap("c1", "${alpha.url}/c1", "", 1, 0).apply { idManga = alpha.id })) }

        val activity = openLibrary()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_home)
        assertEquals(listOf("Recent", "Favourites", "Downloaded"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        waitFor("the three pages") {
            // Gamma is both recent and favourite and shows on both pages; Delta shows only through
            // its downloaded chapter.
            activity.page(0).titles() == listOf("Alpha", "Gamma") &&
                activity.page(1).titles() == listOf("Beta", "Gamma") &&
                activity.page(2).titles() == listOf("Delta")
        }
        // recent and downloaded rows have the more button, favourite rows a ticked box
        val recentRow = activity.page(0).rows()[0]
        assertEquals(View.VISIBLE, recentRow.findViewById<View>(R.id.btn_more).visibility)
        assertEquals(View.GONE, recentRow.findViewById<View>(R.id.cb_favorite).visibility)
        val favouriteBox = activity.page(1).rows()[0].findViewById<CheckBox>(R.id.cb_favorite)
        assertTrue(favouriteBox.visibility == View.VISIBLE && favouriteBox.isChecked)
        assertEquals(View.GONE, activity.page(1).rows()[0].findViewById<View>(R.id.btn_more).visibility)

        recentRow.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ChapterActivity::class.java.name, started.component!!.className)
        // The row opens the manga screen with the stored manga as the "manga" extra.
        assertEquals(alpha.url, started.getParcelableExtra<HTManga>("manga")!!.url)
    }

    @Test
    fun emptyPagesShowNoDataAndTheDownloadedPageFollowsConfig() {
        // With downloads disabled in the config, which is reloaded before the tab is built, the
        // pager leaves out the downloaded page.
        server.setConfig("DownloadEnable", false)
        loadConfig()
        val activity = openLibrary()
        assertEquals(2, activity.findViewById<ViewPager>(R.id.pager_home).adapter!!.count)
        // Nothing is stored, so both remaining pages show no data.
        waitFor("the no-data views") { activity.page(0).showsNoData() && activity.page(1).showsNoData() }
    }

    @Test
    fun recentMenuRemovesARecentAndUntickingRemovesAFavouriteForTheUserToo() {
        FirebaseAuth.getInstance().signInLocalUser("u1", "One", "one@example.com")
        val alpha = store("Alpha", recent = true)
        val beta = store("Beta", favourite = true)
        // Beta's favourite is written under the signed-in user too, so removing it can be seen
        // remotely.
        FavoriteRepository.getInstance().addFavorite(beta)
        val favourites = FirebaseFirestore.getInstance().collection("user/u1/favorite")
        assertEquals(1, favourites.get().result!!.size())

        val activity = openLibrary()
        waitFor("the rows") { activity.page(0).titles() == listOf("Alpha") && activity.page(1).titles() == listOf("Beta") }

        activity.page(0).rows()[0].findViewById<View>(R.id.btn_more).performClick()
        choosePopupItem(app.getString(R.string.delete_recent_manga))
        // Removing the recent mark updates the stored flag and empties the recent page.
        waitFor("the recent removed") { !stored(alpha).isRecent && activity.page(0).showsNoData() }

        // Unticking the box removes the favourite, with no menu involved.
        activity.page(1).rows()[0].findViewById<CheckBox>(R.id.cb_favorite).isChecked = false
        waitFor("the favourite removed") { !stored(beta).isFavorite && activity.page(1).showsNoData() }
        assertEquals(0, favourites.get().result!!.size())
        assertTrue(stored(beta).id > 0) // the manga itself stays stored
    }

    @Test
    fun downloadedMenuDeletesTheMangasDownloadedChapters() {
        val delta = store("Delta")
        val deltaFiles = listOf(download(delta, "c1"), download(delta, "c2"))
        val epsilon = store("Epsilon")
        val epsilonFiles = download(epsilon, "c1")

        val activity = openLibrary()
        waitFor("the downloaded rows") { activity.page(2).titles() == listOf("Delta", "Epsilon") }

        activity.page(2).rows()[0].findViewById<View>(R.id.btn_more).performClick()
        choosePopupItem(app.getString(R.string.delete_downloaded_manga))
        waitFor("the deleted downloads") { activity.page(2).titles() == listOf("Epsilon") }
        // The whole folder of Delta is deleted, not just its chapter folders.
        assertFalse(File(app.getExternalFilesDir("files"), "${delta.id}").exists())
        deltaFiles.forEach { assertFalse(it.exists()) }
        assertTrue(io { chapters.getChaptersByMangaId(delta.id).blockingFirst() }.none { it.downloaded })
        // Only Epsilon still has downloaded chapters.
        assertEquals(listOf(epsilon.id), io { chapters.getDownloadedMangaIds().blockingFirst() })
        assertTrue(File(epsilonFiles, "1.jpg").exists())
    }
}
