/*
 * Exercises the Room database and its manga, chapter and image repositories through
 * DatabaseModule, using the same provider methods the app uses. Every test gets a new database
 * from the Robolectric application. Inserts and blocking reads go through io, while the observe
 * streams are subscribed on Schedulers.io and checked with RxJava test observers that count
 * emissions. The tests cover round trips of stored fields, the favourite, recent and downloaded
 * reads, updates reaching observers, the unique url index, and QueryStringCodec decoding.
 */
package obvelor.com.mangaauto.data.db

import android.database.sqlite.SQLiteConstraintException
import io.reactivex.schedulers.Schedulers
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.a.QueryStringCodec
import obvelor.com.mangaauto.data.db.dao.DatabaseModule
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own database and worker thread,
     * and close releases both afterwards.
     */
    private val module = DatabaseModule()
    private val db = module.provideAppDatabase(RuntimeEnvironment.getApplication() as MainApplication)
    private val mangas = module.provideMangaRepository(db)
    private val chapters = module.provideChapterRepository(db)
    private val images = module.provideImageRepository(db)
    private val worker = Executors.newSingleThreadExecutor()

    /** Room refuses queries on the main thread, which is the test's thread under Robolectric. */
    private fun <T> io(block: () -> T): T = worker.submit(block).get(10, TimeUnit.SECONDS)

    @After
    fun close() {
        worker.shutdown()
        db.close()
    }

    /**
     * Every manga is built with id 0, and the tests use the id that insertManga returns. details
     * and genres are set after construction so the round trip can show that both survive storage.
     */
    private fun manga(url: String) = HTManga(0, "Title $url", url, "$url/cover.png", "Ch 2").apply {
        details = mutableMapOf("Author" to "Someone", "Status" to "Ongoing")
        genres = "Action, Drama"
    }

    @Test
    fun mangaChaptersAndImagesAreStoredAndReadBack() {
        val id = io { mangas.insertManga(manga("/m/one")) }
        val stored = io { mangas.getMangaByUrl("/m/one").blockingFirst() }
        assertEquals(id, stored.id)
        assertEquals("Title /m/one", stored.title)
        assertEquals("Someone", stored.details["Author"])
        assertEquals("Action, Drama", stored.genres)

        // Both chapters get the stored manga's id as idManga, which getChaptersByMangaId filters
        // on.
        val chaps = listOf(HTChap("Ch 1", "/c/1", "today", 1, 0), HTChap("Ch 2", "/c/2", "today", 2, 0))
        chaps.forEach { it.idManga = id }
        val chapIds = io { chapters.insertChapters(chaps) }
        assertEquals(2, chapIds.size)
        val readChaps = io { chapters.getChaptersByMangaId(id).blockingFirst() }
        // The urls are sorted because the test does not rely on the order in which the read
        // returns chapters.
        assertEquals(listOf("/c/1", "/c/2"), readChaps.map { it.url }.sorted())
        assertEquals(setOf(1, 2), readChaps.map { it.group }.toSet())

        val pages = listOf(HTImage(0, "/p/1.png", id, chapIds[0]), HTImage(0, "/p/2.png", id, chapIds[0]))
        // insertImages returns an RxJava stream. test().assertComplete() checks that it finished
        // inside io, and values()[0] is the list of new row ids.
        val imageIds = io { images.insertImages(pages).test().assertComplete().values()[0] }
        assertEquals(2, imageIds.size)
        val readPages = io { images.getImagesByChapterId(chapIds[0]).blockingFirst() }
        // Unlike the chapters, pages are compared in read order: page 1 then page 2, matching the
        // order they were inserted.
        assertEquals(listOf("/p/1.png", "/p/2.png"), readPages.map { it.url })
        assertTrue(io { images.getImagesByChapterId(chapIds[1]).blockingFirst() }.isEmpty())

        // An unknown url gives a blank manga rather than nothing.
        assertEquals(0L, io { mangas.getMangaByUrl("/m/none").blockingFirst() }.id)
        assertEquals(0L, io { mangas.observeMangaByUrl("/m/none").blockingGet() }.id)
    }

    @Test
    fun favouriteRecentAndDownloadedReadsReturnTheirRows() {
        // Three mangas: one favourite, one recent, and one with neither flag that can only be
        // found through its downloaded chapter.
        val favourite = io { mangas.insertManga(manga("/m/fav").apply { setIsFavorite(true) }) }
        val recent = io { mangas.insertManga(manga("/m/recent").apply { setIsRecent(true) }) }
        val down = io { mangas.insertManga(manga("/m/down")) }
        // The downloaded chapter belongs to down and the other chapter, not downloaded, to recent,
        // so getDownloadedMangaIds must return down's id alone.
        io { chapters.insertChapters(listOf(
                HTChap("a", "/c/a", "", 1, 0).apply { idManga = down; downloaded = true },
                HTChap("b", "/c/b", "", 1, 1).apply { idManga = recent })) }

        assertEquals(listOf("/m/fav"), io { mangas.getFavoriteMangas().blockingFirst() }.map { it.url })
        assertEquals(listOf("/m/recent"), io { mangas.getRecentMangas().blockingFirst() }.map { it.url })
        assertEquals(listOf(down), io { chapters.getDownloadedMangaIds().blockingFirst() })
        assertEquals(listOf("/m/down"), io { mangas.getMangasByIds(listOf(down)).blockingFirst() }.map { it.url })

        // Updating a row changes which read returns it.
        val fav = io { mangas.getMangaByUrl("/m/fav").blockingFirst() }
        fav.setIsFavorite(false)
        // updateManga returns the count of changed rows, so 1 shows the row was matched by its id.
        assertEquals(1, io { mangas.updateManga(fav) })
        assertTrue(io { mangas.getFavoriteMangas().blockingFirst() }.isEmpty())
        // The row keeps its original id after the update; it is only no longer listed as a
        // favourite.
        assertEquals(favourite, io { mangas.getAllMangas().blockingFirst() }.first { it.url == "/m/fav" }.id)
    }

    @Test
    fun observersSeeUpdates() {
        val id = io { mangas.insertManga(manga("/m/obs")) }
        val chapId = io { chapters.insertChapters(listOf(HTChap("a", "/c/a", "", 1, 0).apply { idManga = id })) }[0]
        // subscribeOn moves the query to an io thread. awaitCount(1) waits for the first emission,
        // which holds the rows as they are now.
        val chapterSubscriber = chapters.observeChaptersByMangaId(id).subscribeOn(Schedulers.io()).test()
        chapterSubscriber.awaitCount(1)
        val imageSubscriber = images.observeImagesByChapterId(chapId).subscribeOn(Schedulers.io()).test()
        imageSubscriber.awaitCount(1)
        assertTrue(imageSubscriber.values()[0].isEmpty())

        val chapter = chapterSubscriber.values()[0][0]
        chapter.isRead = true
        // Inserting a chapter that already carries an id returns that same id, and the observer
        // then emits a second list showing the row as read.
        assertEquals(chapId, io { chapters.insertChapter(chapter) }.toLong())
        chapterSubscriber.awaitCount(2)
        assertTrue(chapterSubscriber.values().last()[0].isRead)
        // A chapter built with id 0 gets the next id, chapId + 1, which shows the earlier
        // insertChapter added no new row.
        assertEquals(chapId + 1, io { chapters.insertChapter(HTChap("b", "/c/b", "", 1, 1).apply { idManga = id }) }.toLong())

        val page = HTImage(0, "/p/1.png", id, chapId)
        // The id from the insert is written back onto page, so the later updateImages targets that
        // same row.
        page.id = io { images.insertImages(listOf(page)).blockingFirst() }[0]
        imageSubscriber.awaitCount(2)
        page.offUrl = "/files/1.png"
        io { images.updateImages(listOf(page)) }
        // Each write to the images table brings one more emission: the empty list, then the list
        // after the insert, then the list after the update.
        imageSubscriber.awaitCount(3)
        assertEquals("/files/1.png", imageSubscriber.values().last()[0].offUrl)

        // the favourites, as the sync and the chapter check read them
        val all = mangas.observeFavoriteMangas().subscribeOn(Schedulers.io()).test()
        all.awaitCount(1)
        io { mangas.insertManga(manga("/m/second").apply { setIsFavorite(true) }) }
        all.awaitCount(2)
        // The first emission had no favourites, because /m/obs was stored without the flag; the
        // second lists only the newly inserted favourite.
        assertEquals(listOf("/m/second"), all.values().last().map { it.url })
        // Disposing stops the three subscriptions before the @After method closes the database
        // under them.
        listOf(chapterSubscriber, imageSubscriber, all).forEach { it.dispose() }
    }

    @Test
    fun aQueryStringWithEmptyPairsDecodes() {
        // The leading and doubled ampersands yield empty pairs that are dropped, and "b=" decodes
        // to b with an empty value. Map equality compares the entries and ignores their order.
        assertEquals(linkedMapOf("a" to "1", "b" to ""), QueryStringCodec().decode("&a=1&&b="))
    }

    @Test
    fun aSecondMangaWithTheSameUrlIsRefused() {
        io { mangas.insertManga(manga("/m/same")) }
        try {
            // The constraint error is thrown on the worker thread and reaches the test as an
            // ExecutionException from Future.get, with the SQLite exception as its cause.
            io { mangas.insertManga(manga("/m/same")) }
            fail("the unique Url index let a second row in")
        } catch (e: java.util.concurrent.ExecutionException) {
            assertTrue(e.cause is SQLiteConstraintException)
        }
        // The refused insert left exactly the first row.
        assertEquals(1, io { mangas.getAllMangas().blockingFirst() }.size)
    }
}
