/*
 * Drives SearchFragment, hosted in a bare AppCompatActivity, the way a user would: it types a
 * title, toggles the status checkboxes, picks order and genre chips, presses search and reads the
 * Intent the fragment started for ListMangaActivity. The first test then builds ListMangaActivity
 * from that Intent and waits for its rows, so the url the form built is followed through to the
 * server's results. The second test checks that clearing a status drops it from the url. It also
 * checks that detaching and attaching the fragment rebuilds the chip lists without adding their
 * items twice. Chips are found by their label among laid-out rows, so the lists must be populated
 * before either helper runs.
 */
package obvelor.com.mangaauto.ui.main.search

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R
import obvelor.com.mangaauto.SiteTest
import obvelor.com.mangaauto.ui.list.ListMangaActivity
import obvelor.com.mangaauto.ui.list.rows
import obvelor.com.mangaauto.utils.view.EventFilterView
import obvelor.com.mangaauto.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Search tab against the stand-in site: the form, the url it builds and the list it opens. */
@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest : SiteTest() {
    /**
     * Returns the one chip in the list whose text equals label, looking only at the RecyclerView's
     * laid-out children; single throws if the label is not laid out or appears twice. Each row
     * holds its chip under R.id.search_order, in the genre list as well as the order list.
     */
    private fun AppCompatActivity.chip(list: Int, label: String): EventFilterView {
        val rv = findViewById<RecyclerView>(list)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<EventFilterView>(R.id.search_order) }
            .single { it.text.toString() == label }
    }

    /**
     * Uses performClick, so the click listeners run without any touch handling.
     */
    private fun AppCompatActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun searchWithTitleStatusOrderAndTwoGenresListsTheMatchingMangas() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, SearchFragment()).commitNow()
        // The helpers read laid-out rows, so the test waits until the genre list has all five
        // children before it touches any chip.
        waitFor("the chips") { activity.findViewById<RecyclerView>(R.id.rv_search_genres).childCount == 5 }

        // The padded title checks that the built url carries it trimmed, as q=lantern.
        activity.findViewById<EditText>(R.id.edt_title).setText(" lantern ")
        // completed and ongoing exclude each other
        activity.click(R.id.cb_complete)
        activity.click(R.id.cb_ongoing)
        assertFalse(activity.findViewById<View>(R.id.cb_complete).isSelected)
        assertTrue(activity.findViewById<View>(R.id.cb_ongoing).isSelected)
        // one order at a time, Views first
        assertTrue(activity.chip(R.id.rv_search_order, "Views").isChecked)
        activity.chip(R.id.rv_search_order, "Rating").performClick()
        // The order chips uncheck each other, and Views may uncheck only after the click has been
        // handled, hence the wait rather than an assert.
        waitFor("Views unchecked") { !activity.chip(R.id.rv_search_order, "Views").isChecked }
        // several genres at once
        activity.chip(R.id.rv_search_genres, "Comedy").performClick()
        activity.chip(R.id.rv_search_genres, "Fantasy").performClick()
        assertTrue(activity.chip(R.id.rv_search_genres, "Comedy").isChecked)

        activity.click(R.id.btn_search)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ListMangaActivity::class.java.name, intent.component!!.className)
        assertEquals(3, intent.getIntExtra("type", 0))
        // Parameters come in a fixed order (q, genres, status, orderby), and the genres are
        // comma-joined and lowercased from their chip labels, so Comedy and Fantasy become
        // comedy,fantasy.
        assertEquals("${server.url()}/search?q=lantern&genres=comedy,fantasy&status=ongoing&orderby=rating",
            intent.getStringExtra("url_rank"))

        // Replays the captured Intent into a new ListMangaActivity, so the list fetches the built
        // url from the server; only Iron Lantern matches.
        val list = Robolectric.buildActivity(ListMangaActivity::class.java, intent).setup().get()
        assertEquals("Search", list.supportActionBar!!.title)
        waitFor("the results") { list.rows() == listOf("Iron Lantern") }
    }

    @Test
    fun aClearedStatusLeavesTheUrlAndAViewMadeAgainListsEachChipOnce() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = SearchFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitFor("the chips") { activity.findViewById<RecyclerView>(R.id.rv_search_genres).childCount == 5 }
        activity.click(R.id.cb_complete)
        activity.click(R.id.btn_search)
        // With no title and no genre, only the status and the default views order appear.
        assertEquals("${server.url()}/search?status=completed&orderby=views", shadowOf(activity).nextStartedActivity.getStringExtra("url_rank"))
        activity.click(R.id.cb_complete)
        activity.click(R.id.btn_search)
        // A second click on complete clears it, so status is left out of the url rather than sent
        // empty.
        assertEquals("${server.url()}/search?orderby=views", shadowOf(activity).nextStartedActivity.getStringExtra("url_rank"))

        // the view made again, as on coming back from the back stack
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // After the view is rebuilt, the adapters must hold 4 order items and 5 genre items; items
        // added again on each view creation would double these counts.
        assertEquals(listOf(4, 5), listOf(R.id.rv_search_order, R.id.rv_search_genres).map {
            activity.findViewById<RecyclerView>(it).adapter!!.itemCount })
    }
}
