/*
 * Checks that Robolectric starts MainApplication from the manifest, that it publishes itself as
 * MainApplication.instance, and that it creates the download notification channel with its string
 * resources. It then checks that a MainViewModel obtained from a plain AppCompatActivity gets its
 * scraper, repository and AppManager injected. Last, it shows that AppManager keeps the launch
 * count and the dontShowAgain flag across instances.
 */
package obvelor.com.mangaauto.app

import android.app.NotificationManager
import androidx.appcompat.app.AppCompatActivity
import app.ui.extensions.obtainViewModel
import com.calvevia.smangapro.R
import obvelor.com.mangaauto.SiteTest
import obvelor.com.mangaauto.data.db.dao.MangaRepositoryImpl
import obvelor.com.mangaauto.data.manager.AppManager
import obvelor.com.mangaauto.ui.main.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app as Android starts it from the manifest, and a view model wired through its component. */
@RunWith(RobolectricTestRunner::class)
class MainApplicationTest : SiteTest() {
    /**
     * Each call sets up a fresh activity and obtains a new view model, which AppManager counts as
     * one more launch.
     */
    private fun mainViewModel(): MainViewModel =
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            .obtainViewModel(MainViewModel::class.java)

    @Test
    fun startsFromTheManifestAndInjectsMainViewModelCountingLaunches() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        assertSame(app, MainApplication.instance)
        // getNotificationChannel gives null when no such channel exists, so a missing channel
        // fails on the next line with a NullPointerException rather than an assertion message.
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("download_channel")
        assertEquals(app.getString(R.string.downloads), channel.name)
        assertEquals(app.getString(R.string.downloads_notifications_description), channel.description)

        val viewModel = mainViewModel()
        assertSame(app, viewModel.mangaScraper.mContext)
        assertTrue(viewModel.mangaRepository is MangaRepositoryImpl)
        // One, because this is the first view model created in a fresh test application.
        assertEquals(1, viewModel.appManager.launchCount)

        // each new view model is one launch; the count and the opt-out persist in AppManager's preferences
        mainViewModel()
        viewModel.appManager.dontShowAgain = true
        // A new AppManager reads back what the earlier ones stored. The count of 2 is this first
        // view model plus the second mainViewModel call.
        val afterRestart = AppManager(app)
        assertEquals(2, afterRestart.launchCount)
        assertTrue(afterRestart.dontShowAgain)
    }
}
