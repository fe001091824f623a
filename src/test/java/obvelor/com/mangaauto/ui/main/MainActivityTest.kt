/*
 * Runs MainActivity under Robolectric against the SiteTest server and checks a range of behaviour.
 * On the home pages it covers the Top ranking, Popular, Latest and Genres with their errors and
 * retries; it also covers the bottom tabs, the back-press hint, the rating prompt, the update
 * dialog and the periodic chapter check. setUp gives WorkManager an executor that runs nothing and
 * wraps RxJava's io scheduler so that every io task blocks on the siteAnswers semaphore. open()
 * builds the activity, waits until Top's spinner is laid out, idles 100 ms and only then releases
 * permits. The permit count therefore sets how many requests may run and when; for example,
 * answers = 0 holds every load until the test releases permits itself. page() finds a home page by
 * fragment type, and the View extensions read that page's list.
 */
package obvelor.com.mangaauto.ui.main

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.calvevia.smangapro.R
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import app.ui.extensions.obtainViewModel
import obvelor.com.mangaauto.SiteTest
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.manager.AppManager
import obvelor.com.mangaauto.domain.worker.LoadChapworker
import obvelor.com.mangaauto.latestAlert
import obvelor.com.mangaauto.ui.list.ListMangaActivity
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.di.detail.GenreListFragment
import obvelor.com.mangaauto.ui.main.di.library.RankingFragment
import obvelor.com.mangaauto.ui.main.di.reader.PopularFragment
import obvelor.com.mangaauto.ui.main.home.popular.PopularMangaFragment
import obvelor.com.mangaauto.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/** The main screen against the stand-in site: the home pages, the bottom tabs, back, the rating and update prompts. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : SiteTest() {
    /**
     * Kept so a test can drive the activity's lifecycle, as in pause, stop, restart and resume.
     */
    private lateinit var screen: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * Starts with no permits, so each io task waits until open() or a test releases one; every
     * task consumes one permit, and 1000 is more than these tests ever use.
     */
    private val siteAnswers = Semaphore(0)

    @Before
    fun setUp() {
        // On a device WorkManager starts from the initializer provider in the manifest; Robolectric
        // creates no providers, so the test gives WorkManager its in-memory database, with an
        // executor that runs no work (LoadChapworkerTest runs the check itself).
        val work = Configuration.Builder().setExecutor { }.build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, work, WorkManagerTaskExecutor(work.taskExecutor), true))
        // As on a device, the screen's first frames are drawn before the site answers: each request
        // waits for a permit, given by open() once it has drawn them (and by the test).
        RxJavaPlugins.setIoSchedulerHandler { io -> Schedulers.from { task -> io.scheduleDirect { siteAnswers.acquire(); task.run() } } }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Advances the paused main looper by the given time, running the tasks and delayed messages
     * that fall due within it.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun open(answers: Int = 1000) {
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = screen.get()
        // runCatching turns a page or spinner that does not exist yet into false, so the poll
        // simply tries again.
        waitFor("Top drawn") { runCatching { page<RankingFragment>().findViewById<View>(R.id.spinner_nav).width > 0 }.getOrDefault(false) }
        // One more 100 ms of frames runs before any site answer is let through.
        idleFor(100)
        siteAnswers.release(answers)
    }

    /** Opens the screen and waits for the end of the site's loads (the genres come last). */
    private fun openLoaded() {
        open()
        waitFor("the home pages") { page<GenreListFragment>().rows() == 5 }
    }

    /**
     * single throws unless the home pager holds exactly one fragment of type T, and requireView
     * throws once that fragment's view is destroyed.
     */
    private inline fun <reified T : Fragment> page(): View =
        activity.supportFragmentManager.findFragmentByTag("main_home")!!.childFragmentManager.fragments.single { it is T }.requireView()

    private fun View.list() = findViewById<RecyclerView>(R.id.rv_data)

    /**
     * Counts adapter items, not laid-out rows; a list with no adapter yet counts as 0.
     */
    private fun View.rows() = list().adapter?.itemCount ?: 0

    /**
     * Scrolls first because a RecyclerView only has holders for laid-out positions, then polls
     * until layout has bound this one.
     */
    private fun View.row(position: Int): View {
        list().scrollToPosition(position)
        waitFor("row $position") { list().findViewHolderForAdapterPosition(position) != null }
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Reads the text of the given view id from each of the first count rows, scrolling to each row
     * in turn.
     */
    private fun View.titles(id: Int, count: Int) = (0 until count).map { row(it).findViewById<TextView>(id).text.toString() }

    /**
     * Null unless the offline view is visible; the tests read both the offline and the
     * cannot-connect messages from this one view.
     */
    private fun View.error(): String? =
        findViewById<View>(R.id.offline_view).takeIf { it.visibility == View.VISIBLE }
            ?.findViewById<TextView>(R.id.tv_error_mess)?.text?.toString()

    /**
     * Pops the next started intent, so each call consumes one and returns null when nothing more
     * was started.
     */
    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    /**
     * A tab counts as shown only when its fragment is both added and not hidden.
     */
    private fun shownTabs() = listOf("main_home", "main_library", "main_search", "main_profile").filter { tag ->
        activity.supportFragmentManager.findFragmentByTag(tag)?.let { it.isAdded && !it.isHidden } == true
    }

    @Test
    fun theFourPagesFillFromTheSiteAndOpenMangasGenresAndTheLatestList() {
        open()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_home)
        assertEquals(listOf("Top", "Popular", "Latest", "Genres"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        waitFor("the genres, the last of the chain") { page<GenreListFragment>().rows() == 5 }

        // Top: the site's ranking, its second page loaded as the end of the list shows
        val top = page<RankingFragment>()
        // The ranking's first page fills, then its second loads once the end of the list shows,
        // giving six rows.
        waitFor("the second page of the ranking") { top.rows() == 6 }
        assertEquals(listOf("Iron Lantern", "Paper Moon Cafe", "Sky Harbor", "Velvet Hours", "The Quiet Forge", "Lantern Street Kids"),
            top.titles(R.id.tv_manga_title, 6))
        assertEquals(listOf("Rating", "Views", "Latest update", "Title"),
            top.findViewById<Spinner>(R.id.spinner_nav).let { s -> (0 until s.count).map { s.getItemAtPosition(it) } })
        // Views is the order selected when the screen opens, at position 1 of the four.
        assertEquals("Views", top.findViewById<Spinner>(R.id.spinner_nav).selectedItem)
        val popular = page<PopularMangaFragment>()
        assertEquals(6, popular.rows())
        assertEquals("Iron Lantern", popular.titles(R.id.tv_manga_title, 1)[0])
        val latest = page<PopularFragment>()
        assertEquals(6, latest.rows())
        val genres = page<GenreListFragment>()
        assertEquals(listOf("Action", "Adult", "Comedy", "Fantasy", "Romance"), genres.titles(R.id.title_genre, 5))
        // Row 3 is Fantasy, whose count of mangas reads 2.
        assertEquals("2", genres.row(3).findViewById<TextView>(R.id.genre_number_manga).text.toString())

        // a manga opens the manga screen, from the grids and from the ranking
        popular.row(1).performClick()
        var intent = started()
        assertEquals(ChapterActivity::class.java.name, intent.component!!.className)
        assertEquals("Paper Moon Cafe", intent.getParcelableExtra<HTManga>("manga")!!.title)
        // the main screen stops under the manga screen, and shows again on Back
        screen.pause().stop().restart().resume()
        // Position 2 of the ranking is Sky Harbor, so its url must equal mangaUrl of its slug.
        top.row(2).performClick()
        assertEquals(server.mangaUrl("sky-harbor"), started().getParcelableExtra<HTManga>("manga")!!.url)

        // a genre opens its list (type 2); Latest's More opens the latest list (type 1)
        genres.row(0).performClick()
        intent = started()
        assertEquals(ListMangaActivity::class.java.name, intent.component!!.className)
        // These are the same extras ListMangaActivityTest passes when it opens a genre list.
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
        // Position 0 is Rating: the ranking reloads in that order, which moves The Quiet Forge to
        // second place.
        top.findViewById<Spinner>(R.id.spinner_nav).setSelection(0)
        waitFor("the list by rating") { top.rows() == 6 && top.titles(R.id.tv_manga_title, 2)[1] == "The Quiet Forge" }
        assertEquals(listOf("Iron Lantern", "The Quiet Forge", "Paper Moon Cafe", "Sky Harbor", "Velvet Hours", "Lantern Street Kids"),
            top.titles(R.id.tv_manga_title, 6))
        // The next choice waits until the spinner is enabled again after the rating reload.
        waitFor("the spinner back on") { top.findViewById<Spinner>(R.id.spinner_nav).isEnabled }
        // Position 3 is Title, which sorts the six alphabetically so Lantern Street Kids comes
        // second.
        top.findViewById<Spinner>(R.id.spinner_nav).setSelection(3)
        waitFor("the list by title") { top.rows() == 6 && top.titles(R.id.tv_manga_title, 2)[1] == "Lantern Street Kids" }
        assertEquals(listOf("Iron Lantern", "Lantern Street Kids", "Paper Moon Cafe", "Sky Harbor", "The Quiet Forge", "Velvet Hours"),
            top.titles(R.id.tv_manga_title, 6))
    }

    @Test
    fun withTheSiteDownEveryPageShowsTheServerErrorAndTopsRetryLoadsItOnceBack() {
        // Kept so the server can restart on the port the pages already use.
        val port = URL(server.url()).port
        server.stop()
        // No permits yet, so no load can fail before the error observer below is attached.
        open(answers = 0)
        // The pages share one error: the ranking's, then the popular list's that it starts. Top's
        // retry waits for both, or the popular list's error could replace Top's new list.
        val errors = mutableListOf<Throwable>()
        // observeForever needs no lifecycle owner and records every error the view model posts.
        activity.obtainViewModel(MainViewModel::class.java).errorLiveData.observeForever { errors.add(it) }
        siteAnswers.release(1000)
        waitFor("the ranking's and the popular list's errors") { errors.size == 2 }
        val message = app.getString(R.string.cannot_connect_server)
        val top = page<RankingFragment>()
        // All four pages show the cannot-connect text in their offline view.
        assertEquals(List(4) { message },
            listOf(top, page<PopularMangaFragment>(), page<PopularFragment>(), page<GenreListFragment>()).map { it.error() })

        server.start(port)
        // Only Top's retry is tapped; its ranking must fill and its error view must go.
        top.findViewById<View>(R.id.btn_try_again).performClick()
        waitFor("the ranking") { top.rows() == 6 }
        assertNull(top.error())
    }

    @Test
    fun offlineAfterTheRankingTopToastsOnceAndTheOthersShowOfflineUntilRetried() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        server.setPageSize(6) // the ranking in one page
        open(answers = 2) // the view model's back-press stream and the ranking
        val top = page<RankingFragment>()
        // Six per page means the ranking needs one request, so the popular load is the next one
        // waiting for a permit.
        waitFor("the ranking") { top.rows() == 6 }
        // The network goes before the remaining requests get their permits, so they fail as
        // offline.
        connectivity.setActiveNetworkInfo(null)
        siteAnswers.release(1000)

        // the popular load fails: the filled Top toasts, the others go offline
        val offline = app.getString(R.string.the_internet_connection_appears_to_be_offline)
        waitFor("the offline views") { page<GenreListFragment>().error() != null }
        assertEquals(List(3) { offline }, listOf(page<PopularMangaFragment>(), page<PopularFragment>(), page<GenreListFragment>()).map { it.error() })
        assertNull(top.error())
        // Top keeps its six rows and only toasts the no-connection text.
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())
        // a retry that fails again: the error shows again, Top's toast does not
        val latest = page<PopularFragment>()
        latest.findViewById<View>(R.id.btn_try_again).performClick()
        // The retry clears the error view at once, before the load fails again.
        assertNull(latest.error())
        waitFor("the second error") { latest.error() == offline && latest.rows() == 0 }
        // The toast count covers the whole test, so it must still be the single toast from the
        // first failure.
        assertEquals(1, ShadowToast.shownToastCount())

        // With the network back, each page must fill from its own retry and clear its error view.
        connectivity.setActiveNetworkInfo(network)
        page<GenreListFragment>().findViewById<View>(R.id.btn_try_again).performClick()
        waitFor("the genres") { page<GenreListFragment>().rows() == 5 }
        assertNull(page<GenreListFragment>().error())
        latest.findViewById<View>(R.id.btn_try_again).performClick()
        waitFor("the latest mangas") { latest.rows() == 6 }
        assertNull(latest.error())
        val popular = page<PopularMangaFragment>()
        popular.findViewById<View>(R.id.btn_try_again).performClick()
        waitFor("the popular mangas") { popular.rows() == 6 }
        assertNull(popular.error())
    }

    @Test
    fun topsViewGoneLeavesNoObserverAndMadeAgainShowsTheRanking() {
        openLoaded()
        val pages = activity.supportFragmentManager.findFragmentByTag("main_home")!!.childFragmentManager
        val ranking = pages.fragments.single { it is RankingFragment }
        val viewModel = activity.obtainViewModel(MainViewModel::class.java)
        // Detaching destroys Top's view, and the observers on rankingLiveData and urlPresent must
        // go with it.
        pages.beginTransaction().detach(ranking).commitNow()
        assertFalse(viewModel.rankingLiveData.hasObservers() || viewModel.urlPresent.hasObservers())
        pages.beginTransaction().attach(ranking).commitNow()
        // Reattaching makes a new view, which must show the ranking again.
        waitFor("the ranking again") { page<RankingFragment>().rows() >= 6 }
    }

    @Test
    fun theBottomTabsShowTheChosenTabAlone() {
        openLoaded()
        assertEquals(listOf("main_home"), shownTabs())
        // Top's first cover lies under every other tab, so its window position serves as the tap
        // point.
        val cover = page<RankingFragment>().row(0)
        val at = IntArray(2).also { cover.getLocationInWindow(it) }
        val navigation = activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation)
        assertEquals(listOf("Home", "Library", "Search", "Profile"),
            (0 until navigation.childCount).map { (navigation.getChildAt(it) as android.view.ViewGroup).getChildAt(1).let { t -> (t as TextView).text.toString() } })
        for ((position, shown) in listOf(1 to "main_library", 2 to "main_search", 3 to "main_profile")) {
            navigation.getChildAt(position).performClick()
            idleFor(300)
            assertEquals(position, navigation.currentItem)
            assertEquals(listOf(shown), shownTabs())
            // only the tab's own page shows, and a tap on an empty part of it opens no manga beneath
            val tab = activity.supportFragmentManager.findFragmentByTag(shown)!!.requireView()
            // Each tab's page has an opaque white background, which hides the home page below it.
            assertEquals(0xFFFFFFFF.toInt(), (tab.background as ColorDrawable).color)
            val t = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                // A down and an up a few pixels inside the cover, sent through the decor view so
                // they reach whatever view lies on top.
                activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + 2f, at[1] + 10f, 0))
            idleFor(300)
            // Nothing started means the shown tab took the tap instead of the cover beneath it.
            assertNull(shadowOf(activity).nextStartedActivity)
        }
        navigation.getChildAt(0).performClick()
        idleFor(300)
        assertEquals(listOf("main_home"), shownTabs())
        // the config's version is not above the app's: no update dialog
        assertNull(latestAlert())
    }

    @Test
    fun backHintsFirstAndLeavesOnASecondPressWithinTwoSeconds() {
        openLoaded()
        val hint = app.getString(R.string.click_back_again_to_exit)
        activity.onBackPressed()
        waitFor("the hint") { ShadowToast.getTextOfLatestToast() == hint }
        // Real time is slept here rather than looper time, and 2100 ms is past the two-second
        // window.
        Thread.sleep(2100)
        // Clears the toasts so the wait below sees a new hint rather than the first one.
        ShadowToast.reset()
        activity.onBackPressed()
        waitFor("the hint again, the press came too late") { ShadowToast.getTextOfLatestToast() == hint }
        assertFalse(activity.isFinishing)
        // This press comes within two seconds of the last one, so the activity finishes.
        activity.onBackPressed()
        waitFor("leaving") { activity.isFinishing }
    }

    @Test
    fun afterThreeLaunchesBackAsksForARatingAndALowOneIsStoredWithItsMessage() {
        // A count of 2 becomes 3 on this launch, and at that count back asks for a rating.
        AppManager(app).launchCount = 2
        // The stored rating carries the signed-in user's email as its user field.
        FirebaseAuth.getInstance().signInLocalUser("u1", "One", "one@example.com")
        openLoaded()
        activity.onBackPressed()
        idleFor(100)
        val dialog = activity.supportFragmentManager.findFragmentByTag("RatingDialog")!!
        fun view(id: Int): View = dialog.requireView().findViewById(id)
        (view(R.id.rbFeedback) as RatingBar).rating = 2f
        view(R.id.btnSubmit).performClick()
        idleFor(100)
        assertEquals(View.VISIBLE, view(R.id.viewRatingMessage).visibility)
        (view(R.id.edtMessage) as EditText).setText("Too many ads")
        // The second submit writes one document to the rating collection, then finishes the
        // activity.
        view(R.id.btnSubmit).performClick()
        idleFor(100)
        val stored = FirebaseFirestore.getInstance().collection("rating").get().result!!.single().data
        assertEquals(listOf("one@example.com", 2.0, "Too many ads"),
            listOf(stored["user"], (stored["rate"] as Number).toDouble(), stored["feedback"]))
        assertTrue(AppManager(app).dontShowAgain)
        assertTrue(activity.isFinishing)

        // "don't show again": the next launch's back press gives the hint
        openLoaded()
        activity.onBackPressed()
        waitFor("the hint") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.click_back_again_to_exit) }
        assertNull(activity.supportFragmentManager.findFragmentByTag("RatingDialog"))
        // Each of the test's two launches added one, taking the count from 2 to 4.
        assertEquals(4, AppManager(app).launchCount)
    }

    @Test
    fun aNewerVersionOffersTheUpdateWhichAForcedOneCannotDecline() {
        // A CurrentVersion of 4 is above the app's own version, so the dialog offers the update
        // with a decline button.
        server.setConfig("CurrentVersion", 4)
        loadConfig()
        open()
        idleFor(300)
        var dialog = latestAlert()!!
        assertEquals(app.getString(R.string.app_update_mess), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The dialog cannot be cancelled even while declining is still offered.
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(10)
        val intent = started()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Accepting opens the config's UrlApp with ACTION_VIEW.
        assertEquals(Uri.parse(Config.getInstance().UrlApp), intent.data)

        // ForceUpdateMinVersion 4 makes the update forced, which hides the decline button.
        server.setConfig("ForceUpdateMinVersion", 4)
        loadConfig()
        // Clears the first launch's dialog so the second launch's dialog is the latest one.
        ShadowDialog.reset()
        open()
        idleFor(300)
        dialog = latestAlert()!!
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).visibility)
    }

    @Test
    fun theChapterCheckIsEnqueuedOnceEveryTwoHours() {
        val workManager = WorkManager.getInstance(app)
        // The periodic chapter check carries the auto_update tag.
        fun checks() = workManager.getWorkInfosByTag("auto_update").get()
        open()
        waitFor("the periodic check") { checks().size == 1 }
        open() // a second launch finds the check and enqueues none
        // There is no state to poll for, so the test waits a real second for the second launch's
        // look-up to run.
        val second = System.currentTimeMillis() + 1000
        waitFor("the second launch's look-up") { System.currentTimeMillis() > second }
        val check = checks().single()
        // The work database's spec gives the worker class and the repeat interval to check.
        val spec = (workManager as WorkManagerImpl).workDatabase.workSpecDao().getWorkSpec(check.id.toString())
        assertEquals(LoadChapworker::class.java.name, spec.workerClassName)
        // The periodic check must repeat every two hours.
        assertEquals(TimeUnit.HOURS.toMillis(2), spec.intervalDuration)
    }
}
