package obvelor.com.mangaauto.ui.main.tabs

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvevia.smangapro.R
import com.google.android.material.tabs.TabLayout
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.list.ListMangaActivity
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.di.detail.GenreListFragment
import obvelor.com.mangaauto.ui.main.di.library.RankingFragment
import obvelor.com.mangaauto.ui.main.di.reader.PopularFragment
import obvelor.com.mangaauto.ui.main.home.popular.PopularMangaFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Semaphore
import standin.StandInServer
import java.net.URL
import java.time.Duration

/** The home pages (Top, Popular, Latest, Genres) against the stand-in site. */
@RunWith(RobolectricTestRunner::class)
class HomeTabsFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = StandInServer().start(0)
    private lateinit var activity: AppCompatActivity
    private val siteAnswers = Semaphore(0)

    @Before
    fun setUp() {
        Config.getInstance(URL(server.configUrl()).readText())
        // As on a device, the screen's first frames are drawn before the site answers: each request
        // waits for a permit, given by open() once it has drawn them (and by the test).
        RxJavaPlugins.setIoSchedulerHandler { io -> Schedulers.from { task -> io.scheduleDirect { siteAnswers.acquire(); task.run() } } }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        server.stop()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    private fun open(answers: Int = 1000) {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, HomeTabsFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        siteAnswers.release(answers)
    }

    private inline fun <reified T : Fragment> page(): View =
        activity.supportFragmentManager.fragments.first { it is HomeTabsFragment }.childFragmentManager.fragments.single { it is T }.requireView()

    private fun View.list() = findViewById<RecyclerView>(R.id.rv_data)

    private fun View.rows() = list().adapter?.itemCount ?: 0

    private fun View.row(position: Int): View {
        list().scrollToPosition(position)
        waitFor("row $position") { list().findViewHolderForAdapterPosition(position) != null }
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.titles(id: Int, count: Int) = (0 until count).map { row(it).findViewById<TextView>(id).text.toString() }

    private fun View.error(): String? =
        findViewById<View>(R.id.offline_view).takeIf { it.visibility == View.VISIBLE }
            ?.findViewById<TextView>(R.id.tv_error_mess)?.text?.toString()

    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun theFourPagesFillFromTheSiteAndOpenMangasGenresAndTheLatestList() {
        open()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_home)
        assertEquals(listOf("Top", "Popular", "Latest", "Genres"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        waitFor("the genres, the last of the chain") { page<GenreListFragment>().rows() == 5 }

        // Top: the site's ranking, its second page loaded as the end of the list shows
        val top = page<RankingFragment>()
        waitFor("the second page of the ranking") { top.rows() == 6 }
        assertEquals(listOf("Iron Lantern", "Paper Moon Cafe", "Sky Harbor", "Velvet Hours", "The Quiet Forge", "Lantern Street Kids"),
            top.titles(R.id.tv_manga_title, 6))
        assertEquals(listOf("Views", "Rating", "Latest update", "Title"),
            top.findViewById<Spinner>(R.id.spinner_nav).let { s -> (0 until s.count).map { s.getItemAtPosition(it) } })
        val popular = page<PopularMangaFragment>()
        assertEquals(6, popular.rows())
        assertEquals("Iron Lantern", popular.titles(R.id.tv_manga_title, 1)[0])
        val latest = page<PopularFragment>()
        assertEquals(6, latest.rows())
        val genres = page<GenreListFragment>()
        assertEquals(listOf("Action", "Adult", "Comedy", "Fantasy", "Romance"), genres.titles(R.id.title_genre, 5))
        assertEquals("2", genres.row(3).findViewById<TextView>(R.id.genre_number_manga).text.toString())

        // a manga opens the manga screen, from the grids and from the ranking
        popular.row(1).performClick()
        var intent = started()
        assertEquals(ChapterActivity::class.java.name, intent.component!!.className)
        assertEquals("Paper Moon Cafe", intent.getParcelableExtra<HTManga>("manga")!!.title)
        top.row(2).performClick()
        assertEquals(server.mangaUrl("sky-harbor"), started().getParcelableExtra<HTManga>("manga")!!.url)

        // a genre opens its list (type 2); Latest's More opens the latest list (type 1)
        genres.row(0).performClick()
        intent = started()
        assertEquals(ListMangaActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf(server.url() + "/genre/action", "Action", 2),
            listOf(intent.getStringExtra("url_rank"), intent.getStringExtra("title"), intent.getIntExtra("type", 0)))
        latest.findViewById<View>(R.id.btn_more).performClick()
        intent = started()
        assertEquals(listOf(server.url() + "/latest", "Latest", 1),
            listOf(intent.getStringExtra("url_rank"), intent.getStringExtra("title"), intent.getIntExtra("type", 0)))
    }

    @Test
    fun topReloadsForTheChosenOrder() {
        open()
        val top = page<RankingFragment>()
        waitFor("the ranking") { top.rows() == 6 }
        top.findViewById<Spinner>(R.id.spinner_nav).setSelection(3)
        waitFor("the list by title") { top.rows() == 6 && top.titles(R.id.tv_manga_title, 2)[1] == "Lantern Street Kids" }
        assertEquals(listOf("Iron Lantern", "Lantern Street Kids", "Paper Moon Cafe", "Sky Harbor", "The Quiet Forge", "Velvet Hours"),
            top.titles(R.id.tv_manga_title, 6))
    }

    @Test
    fun withTheSiteDownEveryPageShowsTheServerError() {
        server.stop()
        open()
        val message = app.getString(R.string.cannot_connect_server)
        waitFor("the error views") { page<PopularFragment>().error() != null }
        assertEquals(List(4) { message },
            listOf(page<RankingFragment>(), page<PopularMangaFragment>(), page<PopularFragment>(), page<GenreListFragment>()).map { it.error() })
    }

    @Test
    fun offlineAfterTheFirstPageTopToastsOnceAndTheOthersShowOfflineUntilRetried() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        open(answers = 2) // the view model's back-press stream and the ranking
        val top = page<RankingFragment>()
        waitFor("the first page of the ranking") { top.rows() == 4 }
        connectivity.setActiveNetworkInfo(null)
        siteAnswers.release(1000)

        // the popular load and Top's next page fail: the filled Top toasts once, the others go offline
        val offline = app.getString(R.string.the_internet_connection_appears_to_be_offline)
        waitFor("the offline views") { page<GenreListFragment>().error() != null }
        assertEquals(List(3) { offline }, listOf(page<PopularMangaFragment>(), page<PopularFragment>(), page<GenreListFragment>()).map { it.error() })
        assertNull(top.error())
        assertEquals(3, top.titles(R.id.tv_manga_title, 3).size)
        assertTrue(server.requests().count { it == "/" } == 1)
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())

        connectivity.setActiveNetworkInfo(network)
        page<GenreListFragment>().findViewById<View>(R.id.btn_try_again).performClick()
        waitFor("the genres") { page<GenreListFragment>().rows() == 5 }
        assertNull(page<GenreListFragment>().error())
        page<PopularFragment>().findViewById<View>(R.id.btn_try_again).performClick()
        waitFor("the latest mangas") { page<PopularFragment>().rows() == 6 }
    }
}
