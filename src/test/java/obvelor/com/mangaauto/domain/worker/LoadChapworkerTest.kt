/*
 * Runs LoadChapworker against the site served by StandInServer and the app database. storeManga
 * loads a manga's details through MangaScraper, marks it as a favourite read on stream 1, and
 * stores it with all its chapters. Each test then adds chapters on the server, runs the worker
 * once through WorkManager's worker factory, and compares the stored chapter titles per stream and
 * the notifications posted. The cases are a new chapter that is announced, nothing new, a chapter
 * on an unread stream, and a server that is down.
 */
package obvelor.com.mangaauto.domain.worker

import android.app.Notification
import android.app.NotificationManager
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.di.MangaScraper
import obvelor.com.mangaauto.SiteTest
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** LoadChapworker against the stand-in site and the app's database. */
@RunWith(RobolectricTestRunner::class)
class LoadChapworkerTest : SiteTest() {
    /**
     * A getter, so every read lists the notifications posted so far rather than a snapshot taken
     * when the class was built.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Iron Lantern, a favourite, with the chapters the site has now, read on stream 1. */
    private fun storeManga(): HTManga {
        // blockingFirst waits for the scraper's first emission: the manga with its chapters
        // grouped by stream in chaptersByStream.
        val manga = MangaScraper(app).loadMangaDetails(HTManga().apply { url = server.mangaUrl("iron-lantern"); title = "Iron Lantern" })
            .blockingFirst()
        manga.serverReading = 1
        manga.setIsFavorite(true)
        manga.id = io { mangas.insertManga(manga) }
        // The chapters of every stream are flattened into a single insert, each one tied to the
        // new manga id.
        io { chapters.insertChapters(manga.chaptersByStream.values.flatten().onEach { it.idManga = manga.id }) }
        return manga
    }

    /** A stream's stored chapters in the order the manga screen lists them (the reader's, reversed). */
    private fun titles(manga: HTManga, stream: Int) =
        io { chapters.getChaptersByMangaId(manga.id).blockingFirst() }.filter { it.group == stream }.sorted().map { it.title }

    /**
     * Creates the worker through WorkManager's worker factory and starts it as WorkManager does, with
     * a synchronous executor: doWork runs on the calling thread, here the test's DB thread.
     */
    private fun runWorker(): ListenableWorker.Result {
        // The executor runs each task at once on the calling thread, so startWork leaves nothing
        // queued behind it.
        val config = Configuration.Builder().setExecutor { it.run() }.build()
        // The progress and foreground updaters throw, so the test fails if the worker tries to
        // report either one.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            config.executor, WorkManagerTaskExecutor(config.executor), config.workerFactory,
            ProgressUpdater { _, _, _ -> throw UnsupportedOperationException() },
            ForegroundUpdater { _, _, _ -> throw UnsupportedOperationException() })
        val worker = config.workerFactory.createWorkerWithDefaultFallback(app, LoadChapworker::class.java.name, params)
        // Called inside io so the worker's database reads happen off the main thread; get waits
        // for the worker's result future.
        return io { worker!!.startWork().get() }
    }

    @Test
    fun newChapterOnTheReadStreamIsStoredAndNotified() {
        val manga = storeManga()
        // A fourth chapter on stream 1, the stream storeManga set as the one being read.
        server.addChapter("iron-lantern", 1, "Ch.4 The Forge", 2)

        assertEquals(ListenableWorker.Result.success(), runWorker())
        // The new chapter lists first on stream 1, and stream 2 keeps only the two chapters it
        // had.
        assertEquals(listOf("Ch.4 The Forge", "Ch.3", "Ch.2", "Ch.1"), titles(manga, 1))
        assertEquals(listOf("Ch.2", "Ch.1"), titles(manga, 2))
        // single fails on zero notifications and on more than one, so exactly one notice is posted
        // for the one manga.
        val notice = notifications.single()
        assertEquals("Iron Lantern", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // savedIntent is the Intent wrapped by the notification's PendingIntent, the screen a tap
        // would open.
        val opens = shadowOf(notice.contentIntent).savedIntent
        assertEquals(ChapterActivity::class.java.name, opens.component!!.className)
        // The manga travels as the "manga" parcelable extra and carries the stored row id.
        assertEquals(manga.id, opens.getParcelableExtra<HTManga>("manga")!!.id)

        // two more in one check: newest first, after the earlier ones
        server.addChapter("iron-lantern", 1, null, 2)
        // Both new chapters are added without a title; the expected list shows them stored as Ch.5
        // and Ch.6.
        server.addChapter("iron-lantern", 1, null, 2)
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(listOf("Ch.6", "Ch.5", "Ch.4 The Forge", "Ch.3", "Ch.2", "Ch.1"), titles(manga, 1))
    }

    @Test
    fun nothingNewOrAnotherStreamPostsNoNotification() {
        val manga = storeManga()
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(listOf("Ch.3", "Ch.2", "Ch.1"), titles(manga, 1))
        assertTrue(notifications.isEmpty())

        // a chapter on a stream the user does not read is stored, but not announced
        server.addChapter("iron-lantern", 2, null, 2)
        assertEquals(ListenableWorker.Result.success(), runWorker())
        // Stream 2 held Ch.2 and Ch.1 before, so Ch.3 is the chapter just added, stored with no
        // notification.
        assertEquals(listOf("Ch.3", "Ch.2", "Ch.1"), titles(manga, 2))
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun siteErrorSkipsTheMangaAndStillSucceeds() {
        val manga = storeManga()
        server.addChapter("iron-lantern", 1, null, 2)
        // The server stops after the new chapter is added, so the worker's request for the manga
        // fails even though there is news.
        server.stop()

        // only a failure to read the stored mangas fails the work; a manga the site fails on is skipped
        assertEquals(ListenableWorker.Result.success(), runWorker())
        // The stored chapters are unchanged, and no notification is posted.
        assertEquals(listOf("Ch.3", "Ch.2", "Ch.1"), titles(manga, 1))
        assertTrue(notifications.isEmpty())
    }
}
