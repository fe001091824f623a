/*
 * Exercises the manga reader, PageImageActivity with its PageImageFragment, against pages served
 * by the local server. MangaScraper fetches a manga and its chapters, the io helper writes them to
 * the database, and the reader is opened with a parcelled Intent carrying the same extras the
 * manga screen sends. Helpers find the PageView children of the fragment's ViewPager or
 * RecyclerView. A page counts as shown when its image has status 3, its drawable has the 2:3 page
 * shape and its progress view is gone. The touch helpers feed MotionEvents and step the main
 * Looper by hand, since no frames are drawn. The tests cover paging, toggling the bars, moving
 * between chapters, webtoon mode, reading offline files and retrying failed pages.
 */
package obvelor.com.mangaauto.ui.page

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.di.MangaScraper
import com.calvevia.smangapro.R
import obvelor.com.mangaauto.SiteTest
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.page.core.PageView
import obvelor.com.mangaauto.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RobolectricConfig
import java.io.File
import java.net.URL
import java.time.Duration

/** The reader against the stand-in site, opened as the manga screen opens it. */
@RunWith(RobolectricTestRunner::class)
class PageImageActivityTest : SiteTest() {
    /**
     * Runs the tasks queued on the main Looper; the tests call it after each step that posts work
     * to the UI.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Iron Lantern and its stream-1 chapters, stored as the manga screen stores them (newest first). */
    private fun storeManga(): Pair<HTManga, List<HTChap>> {
        // Scrapes the detail page and takes its first emission; chaptersByStream groups the
        // chapters by stream, and all of them are stored.
        val manga = MangaScraper(app).loadMangaDetails(HTManga().apply { url = server.mangaUrl("iron-lantern") })
            .blockingFirst()
        manga.id = io { mangas.insertManga(manga) }
        // Each chapter gets the new manga id before it is inserted, and the list is sorted by
        // HTChap's own ordering.
        io { chapters.insertChapters(manga.chaptersByStream.values.flatten().onEach { it.idManga = manga.id }.sorted()) }
        // Reading the chapters back gives the database ids that the reader matches on. Keeping
        // group 1 leaves one stream, so index 2 is Ch.1 and index 1 is Ch.2.
        val stored = io { chapters.getChaptersByMangaId(manga.id).blockingFirst() }.filter { it.group == 1 }.sorted()
        assertEquals(listOf("Ch.3", "Ch.2", "Ch.1"), stored.map { it.title })
        return manga to stored
    }

    /**
     * Fills the chapter's listImage from the site for the chapter the reader opens first; the test
     * shows that the reader fetches later chapters itself.
     */
    private fun withImages(chap: HTChap) = MangaScraper(app).loadChapterImages(chap).blockingFirst()

    /** Opens the reader with the manga screen's extras, parcelled as Android passes them on. */
    private fun open(manga: HTManga, list: List<HTChap>, chap: HTChap): PageImageFragment {
        // currentIndex is the chapter's position in the newest-first list, found by id, so Ch.1
        // gives 2.
        val intent = Intent(app, PageImageActivity::class.java).putExtra("htchap", chap).putExtra("htmanga", manga)
            .putExtra("currentIndex", list.indexOfFirst { it.id == chap.id })
        // A round trip through a Parcel rebuilds the extras as new objects, as between processes,
        // so the reader cannot share the test's HTManga and HTChap instances.
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The class loader is needed so that the Parcelable extras can be rebuilt when the
        // activity reads them.
        val passed = Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(javaClass.classLoader) }
        parcel.recycle()
        val activity = Robolectric.buildActivity(PageImageActivity::class.java, passed).setup().get()
        idle()
        // Exactly one PageImageFragment must exist once the Looper is idle; single throws
        // otherwise.
        return activity.supportFragmentManager.fragments.filterIsInstance<PageImageFragment>().single()
    }

    private fun <T : View> PageImageFragment.find(id: Int): T = requireView().findViewById(id)

    /**
     * ViewPager keeps only some pages as children, in no fixed order, so they are sorted by their
     * image's index in the chapter.
     */
    private fun PageImageFragment.pages(): List<PageView> {
        val pager = find<ViewPager>(R.id.pager_image)
        return (0 until pager.childCount).map { pager.getChildAt(it) }.filterIsInstance<PageView>()
            .sortedBy { htChap.listImage.indexOf(it.image) }
    }

    /**
     * A TransitionDrawable fades in from a placeholder, so the loaded bitmap is in its top layer.
     */
    private fun Drawable?.bitmap(): Bitmap? = when (this) {
        is BitmapDrawable -> bitmap
        is TransitionDrawable -> getDrawable(numberOfLayers - 1).bitmap()
        else -> null
    }

    /** A page image of the stand-in site (2:3, where ic_error is square), as fitted to the view. */
    private fun Drawable?.isPage() = bitmap()?.let { Math.abs(it.height / it.width.toFloat() - 1.5f) < 0.05f } == true

    private fun <T : View> PageView.find(id: Int): T = findViewById(id)

    /** Ready, with the fetched image on screen. */
    private fun PageView.shows() = image.status == 3 && find<ImageView>(R.id.image_view).drawable.isPage() &&
        find<View>(R.id.progress_container).visibility == View.GONE

    /**
     * Checks the title text, the chapter's page count, that the same number of PageViews exist and
     * that every one of them shows its image.
     */
    private fun PageImageFragment.showsChapter(title: String, pageCount: Int) =
        find<TextView>(R.id.tv_chapter_title).text == title && htChap.listImage.size == pageCount &&
            pages().size == pageCount && pages().all { it.shows() }

    /** A drag of dx (or dy) pixels in steps of 10, released at its end, once earlier scrolls have settled. */
    private fun drag(view: View, dx: Int, dy: Int) {
        // Idling for a second first lets earlier scrolls and animations finish, so the drag starts
        // from rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.computeScroll() // as a frame would: Robolectric draws none, and smooth scrolls finish in draws
        val t = SystemClock.uptimeMillis()
        var x = view.width / 2f
        var y = view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Moves in 10-pixel steps along the longer axis: a drag of -300 gives 30 moves of -10
        // each, 10 ms apart.
        val steps = maxOf(Math.abs(dx), Math.abs(dy)) / 10
        for (i in 1..steps) {
            x += dx / steps.toFloat()
            y += dy / steps.toFloat()
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        // The release comes 10 ms after the last move, at the drag's end point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * steps + 10, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** A tap whose finger moves by wobble pixels before it lifts. */
    private fun tap(view: View, wobble: Float = 0f) {
        val t = SystemClock.uptimeMillis()
        // The down, the move of wobble pixels and the up all happen within 50 ms, at y=10 near the
        // top of the view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.width / 2f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, view.width / 2f, 10f + wobble, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.width / 2f, 10f + wobble, 0))
        // Idling for a second lets any delayed tap handling and bar animation run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun readsAChapterPageByPageAndMovesToTheNeighbouringChapters() {
        val (manga, list) = storeManga()
        // list[2] is Ch.1, the oldest chapter, which has two pages.
        val reader = open(manga, list, withImages(list[2]))
        waitFor("Ch.1's pages") { reader.showsChapter("Ch.1", 2) }

        // the seek bar and "n/N" follow the page shown, and the pager follows the seek bar
        val pager = reader.find<ViewPager>(R.id.pager_image)
        val seekBar = reader.find<SeekBar>(R.id.seekbar_page)
        // With two pages the seek bar runs from 0 to 1.
        assertEquals(1, seekBar.max)
        pager.setCurrentItem(1, false)
        assertEquals(1, seekBar.progress)
        assertEquals("2/2", reader.find<TextView>(R.id.tv_progress).text.toString())
        // Progress set from code must move the pager too, just as a drag on the bar would.
        seekBar.progress = 0
        assertEquals(0, pager.currentItem)
        assertEquals("1/2", reader.find<TextView>(R.id.tv_progress).text.toString())

        // a tap on a page hides the bars, another brings them back
        tap(reader.pages()[0].find(R.id.image_view))
        assertFalse(reader.isToolbarVisible)
        // Hidden bars are faded to alpha 0, so the test checks alpha rather than visibility.
        assertEquals(0f, reader.find<View>(R.id.view_top_actionbar).alpha)
        tap(reader.pages()[0].find(R.id.image_view))
        assertTrue(reader.isToolbarVisible)

        // pulling past the last page opens Ch.2, fetched from the site and then stored
        waitFor("the chapter list") { reader.chapterIndex == 0 }
        // The wait for chapterIndex above makes sure the chapter list has loaded. From the last
        // page, a 300 px leftward drag then pulls past the end into the next chapter.
        pager.setCurrentItem(1, false)
        drag(pager, -300, 0)
        waitFor("Ch.2's pages") { reader.showsChapter("Ch.2", 3) }
        val ch2 = list[1]
        // Ch.2's three fetched images are also written to the database.
        assertEquals(3, io { images.getImagesByChapterId(ch2.id).blockingFirst() }.size)
        // Opening Ch.2 stores it as the manga's chapter being read and marks it read.
        waitFor("the reading progress saved") {
            io { mangas.getMangaByUrl(manga.url).blockingFirst() }.chapReading == ch2.id &&
                io { chapters.getChaptersByMangaId(manga.id).blockingFirst() }.single { it.id == ch2.id }.isRead
        }

        // pulling before the first page goes back to Ch.1
        drag(pager, 300, 0)
        waitFor("Ch.1's pages again") { reader.showsChapter("Ch.1", 2) }
    }

    @Test
    @RobolectricConfig(qualifiers = "xxhdpi")
    fun webtoonModeShowsTheListAndPullsToTheNextChapterPastAQuarterOfTheHeight() {
        val (manga, list) = storeManga()
        val reader = open(manga, list, withImages(list[2]))
        waitFor("Ch.1's pages") { reader.showsChapter("Ch.1", 2) && reader.chapterIndex == 0 }

        reader.find<CheckBox>(R.id.cb_webtoon).performClick()
        idle()
        val rv = reader.find<RecyclerView>(R.id.rv_image)
        assertEquals(View.VISIBLE, rv.visibility)
        assertEquals(View.GONE, reader.find<View>(R.id.pager_image).visibility)
        assertEquals(View.GONE, reader.find<View>(R.id.view_bottom_actionbar).visibility)
        // In webtoon mode the pages are RecyclerView children; the first is already loaded (status
        // 3) and is shown through imageScaleView.
        val first = rv.getChildAt(0) as PageView
        assertEquals(3, first.image.status)
        assertEquals(View.VISIBLE, first.find<View>(R.id.imageScaleView).visibility)

        // a tap on a page toggles the bars, even with the finger moving by less than the touch slop
        // (16 dp, 48 px on this screen)
        tap(first.find(R.id.imageScaleView), wobble = 30f)
        // A wobble of 30 px stays under the 48 px slop, so the gesture still counts as a tap.
        assertFalse(reader.isToolbarVisible)

        // at the list's end, a pull of 300 px (more than a quarter of the 960 px width, less
        // than a quarter of the 1410 px height) stays; one of 540 px opens the next chapter
        rv.scrollBy(0, 100_000)
        idle()
        drag(rv, 0, -300)
        // 300 px is under 1410 / 4 = 352.5, so the target chapter stays 0, even though it is over
        // 960 / 4 = 240.
        assertEquals(0, reader.targetChapterIndex)
        // 540 px is over 352.5, so this pull opens Ch.2.
        drag(rv, 0, -540)
        waitFor("Ch.2 in the list") {
            reader.find<TextView>(R.id.tv_chapter_title).text == "Ch.2" && rv.adapter!!.itemCount == 3
        }
    }

    @Test
    fun readsAChapterStoredOfflineWithTheSiteStopped() {
        val (manga, list) = storeManga()
        // Ch.1 and Ch.2 downloaded: their images in files, and in the database with those files
        val dir = File(app.filesDir, "offline").apply { mkdirs() }
        for (chap in listOf(list[2], list[1])) {
            val stored = withImages(chap).listImage.onEach {
                it.offUrl = File(dir, "${chap.id}-${it.url.substringAfterLast('/')}").apply {
                    // Each image is downloaded from the running server before the server is
                    // stopped.
                    writeBytes(URL(it.url).readBytes())
                }.path
            }
            io { images.insertImages(stored).blockingFirst() }
        }
        // With the server stopped, every page must be read from the file recorded in its offUrl.
        server.stop()

        // Ch.1 is opened with its image rows read back from the database, so they carry their
        // offUrl paths.
        val ch1 = list[2].apply { listImage = io { images.getImagesByChapterId(id).blockingFirst() } }
        val reader = open(manga, list, ch1)
        waitFor("Ch.1's pages") { reader.showsChapter("Ch.1", 2) && reader.chapterIndex == 0 }
        assertTrue(reader.htChap.listImage.all { it.uri == null })

        // the next chapter's pages come from the database, its images from their files
        val pager = reader.find<ViewPager>(R.id.pager_image)
        pager.setCurrentItem(1, false)
        drag(pager, -300, 0)
        waitFor("Ch.2's pages") { reader.showsChapter("Ch.2", 3) }
    }

    @Test
    fun aFailedPageShowsItsStateAndRetryFetchesIt() {
        val (manga, list) = storeManga()
        val ch1 = withImages(list[2])
        // a third page the site does not have
        ch1.listImage.add(HTImage(0, ch1.listImage[0].url.replace("/1.png", "/9.png"), manga.id, ch1.id))
        // The port is kept so that the server can come back at the address the page urls point to.
        val port = URL(server.url()).port
        server.stop()

        val reader = open(manga, list, ch1)
        // With the server down, all three pages reach status 5 and show their retry buttons.
        waitFor("the pages to fail") { reader.pages().size == 3 && reader.pages().all { it.image.status == 5 } }
        val retry = reader.pages().map { it.find<View>(R.id.retry_button) }
        assertTrue(retry.all { it.visibility == View.VISIBLE })

        server.start(port)
        // Retrying fetches each page again from the restarted server: the two real pages load to
        // status 3, and the missing one ends at status 4.
        retry.forEach { it.performClick() }
        // the missing page shows the error image, without a retry button
        val missing = reader.pages()[2]
        val errorImage = missing.find<ImageView>(R.id.image_view)
        waitFor("the retried pages") {
            reader.pages().take(2).all { it.shows() } && missing.image.status == 4 &&
                errorImage.visibility == View.VISIBLE && errorImage.drawable != null
        }
        // The error image is square, so isPage, which needs a 2:3 bitmap, returns false.
        assertFalse(errorImage.drawable.isPage())
        assertEquals(View.GONE, missing.find<View>(R.id.retry_button).visibility)
        assertEquals(View.GONE, missing.find<View>(R.id.progress_container).visibility)
    }
}
