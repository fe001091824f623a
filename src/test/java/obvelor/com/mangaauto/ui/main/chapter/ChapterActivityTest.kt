/*
 * Drives ChapterActivity under Robolectric against SiteTest's server and its database readers
 * (mangas, chapters, images, wrapped in io) to check what the screen shows, stores and starts.
 * Each test builds an HTManga for a server slug and opens the activity with it as the "manga"
 * extra. It then waits until the ChapterFragment2 adapter reports the expected number of rows
 * before tapping rows or buttons. Results are checked in the database, in started intents, toasts
 * and notifications, and in files under the app's "files" directory. Download tests build and
 * start DownloadService by hand, and destroy it only after it has stopped itself.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.app.Dialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import obvelor.com.mangaauto.SiteTest
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.manager.AppManager
import obvelor.com.mangaauto.domain.downloader.service.DownloadService
import obvelor.com.mangaauto.latestAlert
import obvelor.com.mangaauto.ui.page.PageImageActivity
import obvelor.com.mangaauto.ui.page.PageImageFragment
import obvelor.com.mangaauto.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The manga screen against the stand-in site, as the lists open it (extra "manga"). */
@RunWith(RobolectricTestRunner::class)
class ChapterActivityTest : SiteTest() {
    /**
     * Builds an unsaved manga: id 0, the given title and the server's URL for the slug, with the
     * two trailing fields left null.
     */
    private fun manga(slug: String, title: String) = HTManga(0, title, server.mangaUrl(slug), null, null)

    private fun open(manga: HTManga): ChapterActivity {
        val intent = Intent(app, ChapterActivity::class.java).putExtra("manga", manga)
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // fragment and its first load are under way when this returns.
        return Robolectric.buildActivity(ChapterActivity::class.java, intent).setup().get()
    }

    /**
     * The cast throws if the content view holds any fragment other than ChapterFragment2.
     */
    private fun ChapterActivity.fragment() =
        supportFragmentManager.findFragmentById(R.id.content_view) as ChapterFragment2

    /**
     * Any exception while reading the count, such as the fragment or adapter not being in place
     * yet, counts as zero rows, so waitFor keeps polling instead of failing.
     */
    private fun ChapterActivity.rows(): Int = runCatching { fragment().mAdapter.itemCount }.getOrDefault(0)

    /**
     * A view holder exists only for a laid-out row, so the list is scrolled to the position first
     * and the holder is waited for before its itemView is returned for clicks and lookups.
     */
    private fun ChapterActivity.row(position: Int): View {
        val list = findViewById<RecyclerView>(R.id.rv_data)
        list.scrollToPosition(position)
        waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun ChapterActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Takes the first value the database query emits, read inside io.
     */
    private fun storedManga(url: String) = io { mangas.getMangaByUrl(url).blockingFirst() }

    private fun storedChapters(mangaId: Long) = io { chapters.getChaptersByMangaId(mangaId).blockingFirst() }

    /** The latest alert shown (the screen's progress dialog may show too). */
    private fun latestDialog(): AlertDialog {
        // The dialog can appear only after the screen's own loading, so it is polled for rather
        // than read at once.
        waitFor("a dialog") { latestAlert() != null }
        return latestAlert()!!
    }

    @Test
    fun opensTheMangaStoresItAndSwitchesStreams() {
        val iron = manga("iron-lantern", "Iron Lantern")
        val activity = open(iron)
        // Server 1 of this manga lists three chapters.
        waitFor("the chapters of server 1") { activity.rows() == 3 }

        assertEquals("Iron Lantern", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("Action, Comedy, Fantasy", activity.text(R.id.tv_genre_content))
        assertTrue(activity.text(R.id.tv_summary_content).startsWith("A smith's apprentice"))
        val properties = activity.findViewById<android.widget.LinearLayout>(R.id.properties_container)
        assertTrue(properties.childCount >= 3)
        assertEquals(listOf("Ch.3", "Ch.2", "Ch.1"), (0..2).map {
            activity.row(it).findViewById<TextView>(R.id.tv_chapter_title).text.toString()
        })

        // stored, with its five chapters, as a recent manga
        val stored = storedManga(iron.url)
        // An id above 0 shows the manga was inserted rather than left with the id 0 it was built
        // with.
        assertTrue(stored.id > 0 && stored.isRecent)
        // Five rows are stored: the three of server 1 plus the two that server 2 lists below, so
        // both streams are saved at the first load.
        assertEquals(5, storedChapters(stored.id).size)

        // the server spinner lists both streams; choosing one lists its chapters and is remembered
        val spinner = activity.findViewById<Spinner>(R.id.spinner_sever)
        assertEquals(listOf("Server 1", "Server 2"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        // Position 1 is "Server 2", and it is stored as serverReading 2, one more than the spinner
        // position.
        spinner.setSelection(1)
        waitFor("the chapters of server 2") { activity.rows() == 2 }
        waitFor("the stored stream") { storedManga(iron.url).serverReading == 2 }

        // A second screen for the same manga must restore position 1 from the stored serverReading
        // rather than start on the first stream.
        val again = open(iron)
        waitFor("the remembered stream") { again.rows() == 2 }
        assertEquals(1, again.findViewById<Spinner>(R.id.spinner_sever).selectedItemPosition)
    }

    @Test
    fun reopenedAfterNewChaptersListsThemNewestFirstAndTheReaderGoesOnToThem() {
        // each screen gets its own manga, as Android parcels the extra for each
        fun iron() = manga("iron-lantern", "Iron Lantern")
        fun ChapterActivity.titles() = (0 until rows()).map { row(it).findViewById<TextView>(R.id.tv_chapter_title).text.toString() }
        val first = open(iron())
        waitFor("the chapters") { first.rows() == 3 }
        // Each call adds one chapter to the slug on the server, which only a later opening of the
        // screen can pick up.
        server.addChapter("iron-lantern", 1, null, 2)
        val once = open(iron())
        // Newest first: the added chapter becomes Ch.4 and heads the list.
        waitFor("the new chapter") { once.titles() == listOf("Ch.4", "Ch.3", "Ch.2", "Ch.1") }
        server.addChapter("iron-lantern", 1, null, 2)
        server.addChapter("iron-lantern", 1, null, 2)
        val twice = open(iron())
        waitFor("two more") { twice.titles() == listOf("Ch.6", "Ch.5", "Ch.4", "Ch.3", "Ch.2", "Ch.1") }
        // Eight stored chapters: the six of server 1 plus the two of server 2.
        assertEquals(8, storedChapters(storedManga(iron().url).id).size)

        // the reader, opened on Ch.4, goes on to Ch.5
        twice.row(2).performClick()
        waitFor("the reader") { shadowOf(twice).peekNextStartedActivity() != null }
        // The reader is built from the very intent the chapter screen started, and its single
        // PageImageFragment is taken.
        val reader = Robolectric.buildActivity(PageImageActivity::class.java, shadowOf(twice).nextStartedActivity).setup().get()
            .supportFragmentManager.fragments.filterIsInstance<PageImageFragment>().single()
        // The reader holds the chapters oldest first, so Ch.4 sits at index 3 (Ch.1 at 0) and
        // index 4 must be Ch.5.
        waitFor("the reader's chapters") { reader.viewModel.chapterListData.value != null && reader.chapterIndex == 3 }
        assertEquals("Ch.5", reader.viewModel.chapterListData.value!![reader.chapterIndex + 1].title)
    }

    @Test
    fun favouriteIsStoredLocallyAndForTheSignedInUserThenRemoved() {
        // With a user signed in, the favourite is also written under that user's id in Firestore.
        FirebaseAuth.getInstance().signInLocalUser("u1", "One", "one@example.com")
        val sky = manga("sky-harbor", "Sky Harbor")
        val activity = open(sky)
        waitFor("the chapters") { activity.rows() == 3 }
        val favourites = FirebaseFirestore.getInstance().collection("user/u1/favorite")
        val button = activity.findViewById<View>(R.id.btn_favorite)

        button.performClick()
        // The button counts as settled only once it is selected again and enabled again, not
        // merely when the database flag flips.
        waitFor("the stored favourite") { storedManga(sky.url).isFavorite && button.isSelected && button.isEnabled }
        // The remote document's id is the manga's slug.
        assertEquals(listOf("sky-harbor"), favourites.get().result!!.map { it.id })

        Thread.sleep(600) // the button takes one tap per half second
        button.performClick()
        waitFor("the removed favourite") { !storedManga(sky.url).isFavorite && !button.isSelected && button.isEnabled }
        assertEquals(0, favourites.get().result!!.size())
    }

    @Test
    fun aChapterOpensTheReaderAndShowsAsRead() {
        val iron = manga("iron-lantern", "Iron Lantern")
        val activity = open(iron)
        waitFor("the chapters") { activity.rows() == 3 }

        // Rows are newest first, so row 1 is Ch.2.
        activity.row(1).performClick()
        waitFor("the reader") { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PageImageActivity::class.java.name, started.component!!.className)
        val chapter = started.getParcelableExtra<HTChap>("htchap")!!
        assertEquals("Ch.2", chapter.title)
        assertEquals(3, chapter.listImage.size)
        assertEquals("Iron Lantern", started.getParcelableExtra<HTManga>("htmanga")!!.title)
        // currentIndex matches the position of the tapped row.
        assertEquals(1, started.getIntExtra("currentIndex", -1))

        // the chapter is stored as read, with its pages, and the manga remembers it
        val mangaId = storedManga(iron.url).id
        // The read mark is written in the background, so it is polled for.
        waitFor("the read mark") { storedChapters(mangaId).first { it.id == chapter.id }.isRead }
        // The manga stores the opened chapter's id as the one being read.
        assertEquals(chapter.id, storedManga(iron.url).chapReading)
        assertEquals(3, io { images.getImagesByChapterId(chapter.id).blockingFirst() }.size)
        val readColour = ContextCompat.getColor(app, R.color.chapter_read)
        waitFor("the row shown as read") {
            activity.row(1).findViewById<TextView>(R.id.tv_chapter_title).currentTextColor == readColour
        }
        // The untapped row keeps a colour other than the read colour.
        assertTrue(activity.row(0).findViewById<TextView>(R.id.tv_chapter_title).currentTextColor != readColour)
    }

    @Test
    fun ofTwoChaptersTappedOneAfterTheOtherTheSecondOpens() {
        val activity = open(manga("iron-lantern", "Iron Lantern"))
        waitFor("the chapters") { activity.rows() == 3 }
        activity.row(1).performClick()
        waitFor("the reader") { shadowOf(activity).peekNextStartedActivity() != null }
        // Takes the first started intent off the queue, so the next peek only sees what the later
        // taps start.
        shadowOf(activity).nextStartedActivity
        // Ch.2's pages are stored now, Ch.3's not yet: Ch.3, tapped last, opens
        val (ch3, ch2) = activity.row(0) to activity.row(1)
        ch2.performClick()
        ch3.performClick()
        waitFor("the reader again") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("Ch.3", shadowOf(activity).nextStartedActivity.getParcelableExtra<HTChap>("htchap")!!.title)
    }

    @Test
    fun selectedChaptersDownloadThroughTheServiceAndOneIsDeletedAgain() {
        val iron = manga("iron-lantern", "Iron Lantern")
        val activity = open(iron)
        waitFor("the chapters") { activity.rows() == 3 }

        // the action mode: tick two chapters and download them
        activity.findViewById<View>(R.id.btn_download).performClick()
        waitFor("the selection bar") { activity.findViewById<View>(R.id.btn_download_selected_chapter) != null }
        activity.row(0).performClick()
        activity.row(2).performClick()
        // Two ticked rows give the count "2".
        assertEquals("2 Selected chapters", activity.text(R.id.tv_number_selected))
        activity.findViewById<View>(R.id.btn_download_selected_chapter).performClick()
        assertEquals(app.getString(R.string.downloading_service_mess), ShadowToast.getTextOfLatestToast())
        val intent = shadowOf(activity).nextStartedService
        assertEquals(DownloadService::class.java.name, intent.component!!.className)
        val chosen = intent.getParcelableArrayListExtra<HTChap>("list_chapter")!!
        // The chosen chapters arrive in row order: row 0 (Ch.3), then row 2 (Ch.1).
        assertEquals(listOf("Ch.3", "Ch.1"), chosen.map { it.title })

        // The service stops itself once the intent is handled, and is then destroyed, as Android
        // does: the pages must be stored by then.
        val service = Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
        // Polled because the service does its work off the main thread before stopping itself.
        waitFor("the service to stop itself") { shadowOf(service.get()).isStoppedBySelf }
        service.destroy()

        val mangaId = storedManga(iron.url).id
        // Downloaded pages are stored below this directory.
        val root = app.getExternalFilesDir("files")!!
        for (chapter in chosen) {
            val stored = storedChapters(mangaId).first { it.id == chapter.id }
            assertTrue(stored.downloaded)
            val pages = io { images.getImagesByChapterId(chapter.id).blockingFirst() }
            assertEquals(2, pages.size)
            pages.forEach {
                // The offline path is root/mangaId/chapterId plus the last segment of the page
                // URL, so a page ending in "/1.png" lands at root/<mangaId>/<chapterId>/1.png.
                assertEquals(File(root, "$mangaId/${chapter.id}/" + it.url.substringAfterLast('/')).absolutePath, it.offUrl)
                assertTrue(File(it.offUrl).length() > 0)
            }
        }
        val notifications = app.getSystemService(NotificationManager::class.java)
        // Notification 102 carries the outcome of the whole run.
        val done = shadowOf(notifications).getNotification(102)
        assertEquals("download_channel", done.channelId)
        assertEquals(app.getString(R.string.download_complete), shadowOf(done).contentText)

        // a downloaded chapter shows its delete mark; deleting removes its files and its mark
        val delete = activity.row(0).findViewById<View>(R.id.btn_delete_download)
        waitFor("the delete mark") { delete.visibility == View.VISIBLE }
        // Row 1 is Ch.2, which was not chosen and has no delete mark.
        assertTrue(activity.row(1).findViewById<View>(R.id.btn_delete_download).visibility != View.VISIBLE)
        delete.performClick()
        // Deleting asks for confirmation first; the positive button confirms it.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val first = chosen[0]
        waitFor("the deleted download") { !storedChapters(mangaId).first { it.id == first.id }.downloaded }
        assertFalse(File(root, "$mangaId/${first.id}").exists())
        assertTrue(storedChapters(mangaId).first { it.id == chosen[1].id }.downloaded)
        // The other chapter keeps both of its page files.
        assertTrue(File(root, "$mangaId/${chosen[1].id}").list()!!.size == 2)
    }

    @Test
    fun aChapterWithAPageTheSiteDoesNotHaveFailsToDownload() {
        val iron = manga("iron-lantern", "Iron Lantern")
        val activity = open(iron)
        waitFor("the chapters") { activity.rows() == 3 }
        // The first stored chapter, whose page rows are set up by hand below.
        val chapter = storedChapters(storedManga(iron.url).id).first()
        // Two pages for the chapter: one the site serves and one it does not have.
        val pages = listOf("1.png", "99.png").map { HTImage(0, server.url() + "/img/iron-lantern/s1/c1/" + it, chapter.idManga, chapter.id) }
        // The page rows are stored before the service starts.
        io { images.insertImages(pages).blockingFirst() }

        val intent = Intent(app, DownloadService::class.java).putParcelableArrayListExtra("list_chapter", arrayListOf(chapter))
        val service = Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
        waitFor("the service to stop itself") { shadowOf(service.get()).isStoppedBySelf }
        service.destroy()
        val failed = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(102)
        // One failed page makes the whole run report an error.
        assertEquals(app.getString(R.string.error_occur_download), shadowOf(failed).contentText)
        assertFalse(storedChapters(chapter.idManga).single { it.id == chapter.id }.downloaded)
        // the site's 404 answer is not saved as the page
        val root = app.getExternalFilesDir("files")!!
        assertFalse(File(root, "${chapter.idManga}/${chapter.id}/99.png").exists())
    }

    @Test
    fun theAdultCodeDialogRefusesAWrongCodeAndAcceptsConfigsKey() {
        val velvet = manga("velvet-hours", "Velvet Hours")
        val first = open(velvet)
        // Opening this manga shows the code dialog before anything else.
        val dialog: Dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.edt_adult_code)!!.setText("000000")
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the button, so the toast and the finish have happened before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.code_invalid), ShadowToast.getTextOfLatestToast())
        // A wrong code closes the screen.
        assertTrue(first.isFinishing)
        // The flag stays false, so the next opening asks again.
        assertFalse(AppManager(app).isShowedAdultDialog)

        val second = open(velvet)
        val again = latestDialog()
        // The second screen shows a new dialog, not the first one again.
        assertTrue(again !== dialog)
        // The code typed is the Key18 value of the loaded Config.
        again.findViewById<EditText>(R.id.edt_adult_code)!!.setText(Config.getInstance().Key18)
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(second.isFinishing)
        // Accepting the right code sets the flag in AppManager.
        assertTrue(AppManager(app).isShowedAdultDialog)
    }

    @Test
    fun withTheSiteStoppedTheStoredMangaShowsWithTheErrorAndADownloadFails() {
        val iron = manga("iron-lantern", "Iron Lantern")
        val online = open(iron)
        waitFor("the chapters") { online.rows() == 3 }
        // The first opening has already stored the manga and its chapters; from here the site does
        // not answer.
        server.stop()

        // Cleared so that only a toast shown after this point satisfies the wait below.
        ShadowToast.reset()
        val offline = open(iron)
        waitFor("the error") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.cannot_connect_server), ShadowToast.getTextOfLatestToast())
        // These rows can only come from the database, since the site is down.
        waitFor("the stored chapters") { offline.rows() == 3 }
        assertEquals("Action, Comedy, Fantasy", offline.text(R.id.tv_genre_content))

        // a chapter whose pages were never fetched cannot download now: its notification tells
        // why and the chapter is not marked downloaded
        val chapter = storedChapters(storedManga(iron.url).id).first()
        val intent = Intent(app, DownloadService::class.java).putParcelableArrayListExtra("list_chapter", arrayListOf(chapter))
        val service = Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
        waitFor("the service to stop itself") { shadowOf(service.get()).isStoppedBySelf }
        service.destroy()
        val failed = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(102)
        // A failed run shows the platform's warning icon.
        assertEquals(android.R.drawable.stat_sys_warning, failed.smallIcon.resId)
        assertEquals(app.getString(R.string.cannot_connect_server), shadowOf(failed).contentText)
        assertFalse(storedChapters(chapter.idManga).single { it.id == chapter.id }.downloaded)
    }
}
