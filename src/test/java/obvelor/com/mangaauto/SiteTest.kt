/*
 * Shared setup for Robolectric tests that run the app against a local StandInServer. Each test
 * instance starts its own server, and before every test it loads the app Config from the JSON that
 * server serves and resets FirebaseAuth and FirebaseFirestore. The app database and its three
 * repositories are built lazily on first use. Queries go through io, which runs them on one worker
 * thread and waits for the answer. stopSite stops the server and the worker, and closes the
 * database only if a test opened it. waitFor and latestAlert let tests step the main looper and
 * find the dialog a screen showed.
 */
package obvelor.com.mangaauto

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.dao.DatabaseModule
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Runs the main looper until [condition] holds: the app's loads end on other threads (Schedulers.io,
 * the site's answers) and post their results to the main thread. The limit is generous so that a
 * busy machine does not fail a test that only runs slowly.
 */
fun waitFor(what: String, condition: () -> Boolean) {
    // The deadline is wall-clock time, so a condition that never holds fails after one minute with
    // the given description in the message.
    val end = System.currentTimeMillis() + 60_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        // Each pass advances the paused main looper's clock by 20 ms, which runs the tasks posted
        // for that window. The short sleep then gives background threads time to post more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
}

/** The latest alert dialog still showing, if any. */
fun latestAlert(): AlertDialog? = ShadowDialog.getShownDialogs().lastOrNull { it is AlertDialog && it.isShowing } as AlertDialog?

/**
 * What the tests against the stand-in site share: the site with its config loaded, Firebase's
 * stand-ins reset, and the app's database with its repositories, queried off the main thread.
 */
abstract class SiteTest {
    protected val app = RuntimeEnvironment.getApplication() as MainApplication
    // Built as a field, so JUnit's new instance per test gives every test a fresh server, which
    // stopSite stops afterwards.
    protected val server: StandInServer = StandInServer().start(0)
    private val module = DatabaseModule()
    // Kept as a Lazy rather than a delegate so stopSite can ask isInitialized and avoid opening a
    // database just to close it.
    private val database = lazy { module.provideAppDatabase(app) }
    protected val mangas by lazy { module.provideMangaRepository(database.value) }
    protected val chapters by lazy { module.provideChapterRepository(database.value) }
    protected val images by lazy { module.provideImageRepository(database.value) }
    // A single thread, so io calls from one test run one after another in the order they were
    // submitted.
    private val worker = Executors.newSingleThreadExecutor()

    @Before
    fun loadSite() {
        // Runs first so that anything reading Config during the test sees the config of the server
        // this instance started.
        loadConfig()
        FirebaseAuth.resetForTest()
        FirebaseFirestore.resetForTest()
    }

    @After
    fun stopSite() {
        server.stop()
        worker.shutdown()
        // Tests that never touch a repository never create the database, and closing is skipped
        // for them.
        if (database.isInitialized()) database.value.close()
    }

    /** Loads the config as the site serves it now (after a test's server.setConfig). */
    protected fun loadConfig(): Config = Config.getInstance(server.configJson())

    /** Room refuses queries on the main thread, the test's thread under Robolectric. */
    protected fun <T> io(block: () -> T): T = worker.submit(block).get(10, TimeUnit.SECONDS)
}
