/*
 * Drives ListMangaActivity under Robolectric against the SiteTest server, starting it with the
 * url_rank, title and type extras and reading its RecyclerView through the list(), rows() and
 * shown() helpers. The tests page a genre list to its end and check every page request the server
 * logged. They read the latest list, and take the network away while the site is stopped, then
 * restore both and retry. They also check the no-data texts for an empty search and for a stopped
 * server under each list type. Loads land asynchronously, so every assertion follows a waitFor
 * poll.
 */
package obvelor.com.mangaauto.ui.list

import android.content.Intent
import android.net.ConnectivityManager
import android.widget.TextView
import app.di.MangaScraper
import com.calvevia.smangapro.R
import obvelor.com.mangaauto.SiteTest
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
import org.robolectric.annotation.Config as RoboConfig

/** ListMangaActivity against the stand-in site, opened as GenreListFragment, PopularFragment and SearchFragment open it. */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(qualifiers = "w400dp-h1600dp")
class ListMangaActivityTest : SiteTest() {
    /**
     * The shadow of this manager lets a test clear the active network.
     */
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)
    /**
     * Captured at construction, before any test clears it, so the offline test can put the same
     * network back.
     */
    private val network = connectivity.activeNetworkInfo

    /**
     * Builds the activity through create, start, resume and visible with the three extras it
     * reads; these tests pass type 1 for the latest list, 2 for a genre and 3 for a search.
     */
    private fun open(url: String, title: String, type: Int) = Robolectric.buildActivity(
        ListMangaActivity::class.java,
        Intent().putExtra("url_rank", url).putExtra("title", title).putExtra("type", type)
    ).setup().get()

    @Test
    fun genreListPagesToItsEndAndATapOpensTheManga() {
        // With one manga per page, the four comedy titles take four requests, so the list must
        // follow three next links before it stops; requests under /img/ are filtered out below so
        // only page loads are compared.
        server.setPageSize(1)
        val activity = open(server.url() + "/genre/comedy", "Comedy", 2)
        assertEquals("Comedy", activity.supportActionBar!!.title)
        val comedy = listOf("Iron Lantern", "Paper Moon Cafe", "The Quiet Forge", "Lantern Street Kids")
        // Equality with exactly these four titles, in site order, also requires that no null
        // loading row is left.
        waitFor("the last page") { activity.rows() == comedy }
        // every page once, the last one without a next link, and no loading row left
        assertEquals(listOf("/genre/comedy", "/genre/comedy?page=2", "/genre/comedy?page=3", "/genre/comedy?page=4"),
            server.requests().filter { !it.startsWith("/img/") })

        // Position 1 is the second title, so the started ChapterActivity must carry Paper Moon
        // Cafe, with the url that mangaUrl builds from its slug.
        activity.list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ChapterActivity::class.java.name, started.component!!.className)
        val manga = started.getParcelableExtra<HTManga>("manga")!!
        assertEquals("Paper Moon Cafe", manga.title)
        assertEquals(server.mangaUrl("paper-moon-cafe"), manga.url)
    }

    @Test
    fun latestListReadsItsPages() {
        // The wait asks for six rows that all carry a title, with no null loading row among them.
        val activity = open(MangaScraper.latestUrl, "Latest", 1)
        waitFor("both pages") { activity.rows().size == 6 && null !in activity.rows() }
        assertEquals(listOf("Lantern Street Kids", "Sky Harbor", "Velvet Hours"), activity.rows().take(3))
    }

    @Test
    fun offlineViewWithTheSiteStoppedThenRetryLoads() {
        // Kept before stopping: the activity is given this address, and its port is reused to
        // restart the server.
        val base = server.url()
        server.stop()
        // With no active network and no server, the activity must choose the offline view, not the
        // no-data view.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = open("$base/genre/action", "Action", 2)
        waitFor("the offline view") { activity.shown(R.id.offline_view) }
        assertFalse(activity.shown(R.id.rv_data))

        shadowOf(connectivity).setActiveNetworkInfo(network)
        // The port is the digits after the last colon of the base url, so the restarted server
        // answers the address the activity already holds.
        server.start(base.substringAfterLast(':').toInt())
        // The retry tap must fill the action list and hide the offline view again.
        activity.findViewById<android.view.View>(R.id.btn_try_again).performClick()
        waitFor("the list") { activity.rows() == listOf("Iron Lantern", "Sky Harbor") }
        assertFalse(activity.shown(R.id.offline_view))
    }

    @Test
    fun serverErrorAndEmptyResultShowTheNoDataView() {
        // A search with no match ends with an empty list and the no-data view with its own text.
        val empty = open(server.url() + "/search?q=nothing-like-this", "Search", 3)
        waitFor("the no-data view") { empty.shown(R.id.no_data_view) }
        assertEquals("No mangas found.", empty.findViewById<TextView>(R.id.tv_no_data).text.toString())

        val base = server.url()
        // The network stays up while the server is stopped, so each list type fails to connect and
        // must show the no-data view with the connection message rather than the offline view.
        server.stop()
        for (type in 1..3) {
            val failed = open("$base/genre/action", "Action", type)
            waitFor("the error view of list type $type") { failed.shown(R.id.no_data_view) }
            assertEquals("Cannot connect to the server.", failed.findViewById<TextView>(R.id.tv_no_data).text.toString())
            assertFalse(failed.shown(R.id.offline_view))
            // A failed list may hold nothing, or only the null loading row that no page replaced.
            assertTrue(failed.rows().isEmpty() || failed.rows() == listOf(null))
        }
    }
}
