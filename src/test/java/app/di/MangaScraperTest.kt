/*
 * Runs each MangaScraper loader against the local test site and reads the Rx results
 * synchronously. The tests cover the home lists and paged lists whose tag carries the next page
 * URL until the last page. They also cover search URLs from SearchUrlBuilder, a manga's details
 * and chapters per stream, and chapter images. The last test checks the errors given for empty
 * results and with no network.
 */
package app.di

import android.net.ConnectivityManager
import app.util.TaggedValue
import com.calvevia.smangapro.R
import io.reactivex.Flowable
import obvelor.com.mangaauto.SiteTest
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.ui.main.search.filter.SearchUrlBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL
import javax.imageio.ImageIO

/** MangaScraper against the stand-in site; Config is read from the config the stand-in serves. */
@RunWith(RobolectricTestRunner::class)
class MangaScraperTest : SiteTest() {
    /**
     * JUnit makes a new test instance for each method, so each test gets its own scraper.
     */
    private val scraper = MangaScraper(app)

    /**
     * blockingFirst waits for the first emission; arr is cast to the manga list and tag is the
     * next page URL, null on the last page.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Flowable<TaggedValue?>.page(): Pair<List<HTManga>, String?> =
        blockingFirst()!!.let { it.arr as List<HTManga> to it.tag }

    /**
     * await waits for the stream to end; single fails the test unless exactly one error was
     * emitted.
     */
    private fun Flowable<*>.error(): Throwable = test().await().errors().single()

    @Test
    fun homePageGivesGenresLatestAndPopular() {
        // Every expected URL below is built from server.url(), so this check fails first if the
        // served config was not loaded.
        assertEquals(server.url(), Config.getInstance().BaseUrl)
        val genres = scraper.loadGenres().blockingFirst()
        assertEquals(listOf("Action", "Adult", "Comedy", "Fantasy", "Romance"), genres.map { it.title })
        // mangaCount is kept as text, one value per genre in the order listed.
        assertEquals(listOf("2", "1", "4", "2", "2"), genres.map { it.mangaCount })
        assertEquals(server.url() + "/genre/comedy", genres[2].url)

        val latest = scraper.loadLatestMangas().blockingFirst()
        assertEquals(listOf("Lantern Street Kids", "Sky Harbor", "Velvet Hours"), latest.take(3).map { it.title })
        // On the home list, time holds the latest chapter label.
        assertEquals(listOf("Ch.2", "Vol.2 Ch.3"), latest.take(2).map { it.time })
        assertEquals(server.mangaUrl("sky-harbor"), latest[1].url)

        val popular = scraper.loadPopularMangas().blockingFirst()
        assertEquals(listOf("Iron Lantern", "Paper Moon Cafe", "Sky Harbor"), popular.take(3).map { it.title })
        assertEquals(server.url() + "/img/cover/iron-lantern.png", popular[0].imageUrl)
        // the main page is fetched once for the three lists
        assertEquals(1, server.requests().count { it == "/" })
    }

    @Test
    fun pagedListsGiveTheNextPageUntilTheLast() {
        val (latest, next) = scraper.loadMangaPage(MangaScraper.latestUrl).page()
        assertEquals(listOf("Lantern Street Kids", "Sky Harbor", "Velvet Hours"), latest.map { it.title })
        assertEquals(listOf("Ch.2", "Vol.2 Ch.3", "Ch.2"), latest.map { it.info1 })
        // The tag is the absolute URL of page 2; on page 2 it is null, which ends paging.
        assertEquals(server.url() + "/latest?page=2", next)
        val (latest2, end) = scraper.loadMangaPage(next!!).page()
        assertEquals(listOf("4", "5", "6"), latest2.map { it.time })
        assertNull(end)

        // a genre page, as GenreListFragment opens it (a ranked list)
        val comedy = scraper.loadGenres().blockingFirst().first { it.title == "Comedy" }
        // Genre pages go through loadRankedMangas, which also fills the rate and the status.
        val (genrePage, genreNext) = scraper.loadRankedMangas(comedy.url!!).page()
        assertEquals(listOf("Iron Lantern", "Paper Moon Cafe", "The Quiet Forge"), genrePage.map { it.title })
        assertEquals(listOf(4.6, 4.1, 4.3), genrePage.map { it.rate })
        assertEquals(listOf("Ongoing", "Completed", "Completed"), genrePage.map { it.info2 })
        val (genrePage2, genreEnd) = scraper.loadRankedMangas(genreNext!!).page()
        assertEquals(listOf("Lantern Street Kids"), genrePage2.map { it.title })
        assertNull(genreEnd)

        // the ranking as RankingFragment builds it from a filter entry
        val byRating = app.resources.getStringArray(R.array.filter_rank_url)[0]
        val (ranking, rankNext) = scraper.loadMangaListWithFields(MangaScraper.baseUrl + "?" + byRating).page()
        assertEquals(listOf("Iron Lantern", "The Quiet Forge", "Paper Moon Cafe"), ranking.map { it.title })
        // Ranked entries also carry the vote count as text and further info fields.
        assertEquals("212 votes", ranking[0].vote)
        assertEquals(listOf("Ongoing", "Harbor Press"), listOf(ranking[0].info2, ranking[0].info3))
        val (ranking2, rankEnd) = scraper.loadMangaListWithFields(rankNext!!).page()
        // Page two carries on the rating order downward.
        assertEquals(listOf(3.9, 3.7, 3.2), ranking2.map { it.rate })
        assertNull(rankEnd)
    }

    @Test
    fun searchUrlGivesOnlyTheMatchingMangas() {
        // Query, artist, genre and order go into one URL, and only mangas matching the filters
        // come back, here two.
        val search = SearchUrlBuilder().apply {
            setQuery("lantern")
            setArtist("kei")
            setGenres("comedy")
            setOrderBy(app.resources.getStringArray(R.array.filter_rank_url)[3])
        }
        val (found, next) = scraper.loadMangaListWithFields(search.buildUrl()).page()
        assertEquals(listOf("Iron Lantern", "Lantern Street Kids"), found.map { it.title })
        // No next tag: the whole result fits on one page.
        assertNull(next)

        // Adding a second genre and a status narrows the same search to one manga.
        search.setGenres("action,comedy")
        search.setStatus("ongoing")
        assertEquals(listOf("Iron Lantern"), scraper.loadMangaListWithFields(search.buildUrl()).page().first.map { it.title })
    }

    @Test
    fun mangaPageGivesDetailsAndEveryStreamsChaptersWhoseImagesLoad() {
        // details is a map keyed by the labels the page shows, such as Rate and Genre(s).
        val manga = scraper.loadMangaDetails(HTManga(0, "Iron Lantern", server.mangaUrl("iron-lantern"), null, null)).blockingFirst()
        assertEquals("4.6", manga.details["Rate"])
        assertEquals("Mira Tane", manga.details["Author(s)"])
        assertEquals("Action, Comedy, Fantasy", manga.details["Genre(s)"])
        assertEquals(server.url() + "/img/cover/iron-lantern.png", manga.imageUrl)
        assertEquals("A smith's apprentice carries a lantern that burns through any lock.", manga.summary)
        // chaptersByStream is keyed by stream number, each list with the newest chapter first.
        assertEquals(listOf("Ch.3", "Ch.2", "Ch.1"), manga.chaptersByStream[1]!!.map { it.title })
        assertEquals(listOf("Ch.2", "Ch.1"), manga.chaptersByStream[2]!!.map { it.title })
        assertEquals(server.mangaUrl("iron-lantern") + "/s2/c1", manga.chaptersByStream[2]!![1].url)
        // A stream with no chapters maps to an empty list rather than being absent.
        assertEquals(emptyList<Any>(), manga.chaptersByStream[21])

        // positions restart in each volume
        val sky = scraper.loadMangaDetails(HTManga(0, "Sky Harbor", server.mangaUrl("sky-harbor"), null, null)).blockingFirst()
        // indexOfGroup restarts at 0 when the volume changes, which gives 0, 0, 1.
        assertEquals(listOf(0, 0, 1), sky.chaptersByStream[1]!!.map { it.indexOfGroup })

        val chapter = scraper.loadChapterImages(manga.chaptersByStream[1]!![1]).blockingFirst()
        val urls = chapter.listImage.map { it.url }
        assertEquals((1..3).map { server.url() + "/img/iron-lantern/s1/c2/$it.png" }, urls)
        // Each URL must serve an image ImageIO can decode, 60 px wide.
        urls.forEach { assertEquals(60, ImageIO.read(URL(it)).width) }
    }

    @Test
    fun emptyResultsGiveTheirNamedErrorsAndOfflineGivesTypeTwo() {
        val url = server.mangaUrl("iron-lantern")
        // The chapter is added with 0 pages, so its image list comes back empty.
        val noPages = HTChap("Ch.4", server.addChapter("iron-lantern", 1, null, 0), "", 1, 0)
        // An empty image list is reported as an error with this string, not as an empty chapter.
        assertEquals(app.getString(R.string.cannot_get_list_image_chapter), scraper.loadChapterImages(noPages).error().message)
        val noMatch = SearchUrlBuilder().apply { setQuery("nothing") }.buildUrl()
        // A search with no matches comes back as an error with the cannot_connect_server text.
        assertEquals(app.getString(R.string.cannot_connect_server), scraper.loadMangaListWithFields(noMatch).error().message)
        // With genres and mangas both cleared, each home loader reports its own empty-list
        // message.
        synchronized(server.data()) {
            server.data().genres.clear()
            server.data().mangas.clear()
        }
        assertEquals(app.getString(R.string.no_genres), scraper.loadGenres().error().message)
        assertEquals(app.getString(R.string.no_latest_manga), scraper.loadLatestMangas().error().message)
        assertEquals(app.getString(R.string.no_popular), scraper.loadPopularMangas().error().message)

        // Stopping the server and removing the active network puts every loader on its offline
        // path, which raises MangaException type 2.
        server.stop()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = listOf(MangaScraper(app).loadGenres(), scraper.loadRankedMangas(url),
            scraper.loadMangaDetails(HTManga(0, "", url, null, null)), scraper.loadChapterImages(noPages))
        offline.forEach { assertEquals(2, (it.error() as MangaException).type) }
    }
}
