/*
 * Scrapes a manga site's HTML with Jsoup and turns it into HTGenre, HTManga, HTChap and HTImage
 * objects. Each operation is wrapped in a buffered Flowable that either emits one result and
 * completes, or emits one error, and checks for cancellation before every signal. The genre,
 * latest and popular loaders share the home page cached in the document field, which loadDocument
 * fills on their first subscription. The listing loaders fetch the URL they are given on each
 * subscription and pair the items with the next-page link in a TaggedValue. HTChap objects built
 * by loadMangaDetails carry the page URL that loadChapterImages later fetches for image links.
 */
package app.di

import android.content.Context
import android.text.TextUtils
import app.logging.AppLogger
import app.ui.extensions.isNetworkConnected
import app.util.TaggedValue
import com.calvevia.smangapro.R
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import java.io.IOException
import java.util.regex.Pattern
import org.json.JSONArray
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTGenre
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException

/**
 * mContext is used both for the connectivity check and for resolving the localized messages put
 * into MangaException errors.
 */
class MangaScraper(val mContext: Context) {

    /**
     * Cached home page, shared by loadGenres, loadLatestMangas and loadPopularMangas. It is only
     * assigned when a fetch succeeds, so it stays null (or keeps an earlier page) after a failed
     * load. Once set, it is never refetched by these loaders.
     */
    var document: Document? = null
        private set

    /**
     * Load Manga Genres
     */
    fun loadGenres(): Flowable<List<HTGenre>> {
        // The work runs in the create callback, so the fetch and parse happen on whatever
        // scheduler the caller subscribes on, once per subscription.
        return Flowable.create<List<HTGenre>>({ emitter ->
            if (document == null)
                // This call is outside the try, so its "No internet" MangaException is not caught
                // below. Flowable.create still delivers a throw from the callback to the
                // subscriber as an error.
                loadDocument()
            try {
                // loadDocument swallows fetch failures, so a null document here means the home
                // page could not be loaded.
                if (document == null) {
                    if (!emitter.isCancelled)
                        emitter.onError(MangaException(mContext.getString(R.string.main_page_fail)))
                    return@create
                }

                val genres = mutableListOf<HTGenre>()
                document?.let { element ->
                    for (item in element.select("div.genres ul li")) {
                        // The !! lookups throw NullPointerException if the site's markup lacks an
                        // anchor or a count span. The catch below turns that into the stream's
                        // error.
                        val a = item.selectFirst("a")!!
                        val title = a.text()
                        val slug = a.absUrl("href")
                        val count = item.selectFirst("span.count")!!.text()
                        val genre = HTGenre(
                            title,
                            slug,
                            count
                        )
                        genres.add(genre)
                    }
                    // An empty genre list is reported as an error rather than emitted as an empty
                    // result.
                    if (genres.size > 0) {
                        if (!emitter.isCancelled) {
                            emitter.onNext(genres)
                            emitter.onComplete()
                        }
                    } else {
                        if (!emitter.isCancelled)
                            emitter.onError(MangaException(mContext.getString(R.string.no_genres)))
                    }
                } ?: throw NullPointerException()
            } catch (e: Throwable) {
                if (!emitter.isCancelled)
                    emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Load Latest Mangas
     */
    fun loadLatestMangas(): Flowable<List<HTManga>> {
        return Flowable.create<List<HTManga>>({ emitter ->
            if (document == null) {
                // Same lazy load as in loadGenres; whichever loader subscribes first pays for the
                // network fetch.
                loadDocument()
            }
            try {
                if (document == null) {
                    if (!emitter.isCancelled)
                        // Unlike loadGenres, these home-page errors carry code 1; the
                        // no-connection error from loadDocument carries code 2.
                        emitter.onError(MangaException(1, mContext.getString(R.string.main_page_fail)))
                    return@create
                }

                val latests = mutableListOf<HTManga>()
                document?.let { element ->
                    for (item in element.select("div.bd.ls1 div")) {
                        val cover = item.selectFirst("a.cover")!!
                        val name = cover.attr("title")
                        val link = cover.absUrl("href")
                        val images = cover.selectFirst("img")!!.absUrl("src")
                        val chaps = item.selectFirst("ul")!!.selectFirst("li")!!.text()
                        val manga = HTManga(
                            0,
                            name,
                            link,
                            images,
                            chaps
                        )
                        latests.add(manga)
                    }
                    AppLogger.debug("getLatestMangaReleaseMain: ${latests.size}")
                    // With zero matching entries the subscriber gets the no_latest_manga error
                    // instead of an empty list.
                    if (latests.size > 0) {
                        if (!emitter.isCancelled) {
                            emitter.onNext(latests)
                            emitter.onComplete()
                        }
                    } else {
                        if (!emitter.isCancelled)
                            emitter.onError(MangaException(1, mContext.getString(R.string.no_latest_manga)))
                    }
                } ?: throw NullPointerException()
            } catch (e: Throwable) {
                if (!emitter.isCancelled)
                    emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Load Popular Mangas
     */
    fun loadPopularMangas(): Flowable<List<HTManga>> {
        return Flowable.create<List<HTManga>>({ emitter ->
            val popularMangas = mutableListOf<HTManga>()
            if (document == null) {
                loadDocument()
            }
            try {
                if (document == null) {
                    if (!emitter.isCancelled) {
                        emitter.onError(MangaException(1, mContext.getString(R.string.main_page_fail)))
                    }
                    return@create
                }
                document?.let { element ->
                    for (body in element.select("div#switch-cnt ul.screen.thm-list")) {
                        for (item in body.select("li")) {
                            val anchor = item.selectFirst("a")!!
                            val name = anchor.attr("title")
                            val link = anchor.absUrl("href")
                            val image = anchor.selectFirst("img")!!
                            // The "_src" attribute is preferred, and "src" is read only when it is
                            // empty. absUrl returns an empty string when the attribute is missing
                            // or cannot be resolved.
                            var images = image.absUrl("_src")
                            if (TextUtils.isEmpty(images)) {
                                images = image.absUrl("src")
                            }
                            // Popular entries have no chapter text, so the fifth field is an empty
                            // string.
                            val manga = HTManga(
                                0,
                                name,
                                link,
                                images,
                                ""
                            )
                            popularMangas.add(manga)
                        }
                    }
                    AppLogger.debug("getPopularUpdatesMain: " + popularMangas.size)
                    if (popularMangas.size > 0) {
                        if (!emitter.isCancelled) {
                            emitter.onNext(popularMangas)
                            emitter.onComplete()
                        }
                    } else {
                        if (!emitter.isCancelled)
                            emitter.onError(MangaException(1, mContext.getString(R.string.no_popular)))
                    }
                } ?: throw NullPointerException()
            } catch (e: Throwable) {
                if (!emitter.isCancelled) {
                    emitter.onError(e)
                }
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Called synchronously. It throws MangaException with code 2 when offline, and otherwise
     * leaves document unchanged if the request fails.
     */
    fun loadDocument() {
        if (!isNetworkConnected(mContext))
            throw MangaException(2, "No internet")
        try {
            // The base URL is read from Config on every call, so a changed BaseUrl is used on the
            // next load.
            document = Jsoup.connect(
                Config.getInstance().BaseUrl
            ).get()
        } catch (e: Exception) {
            // Network and HTTP errors are only printed here; callers detect the failure by
            // document still being null.
            e.printStackTrace()
        }

    }

    companion object UrlBuilder {
        val baseUrl: String
            get() = Config.getInstance().BaseUrl

        val latestUrl: String
            get() = Config.getInstance().BaseUrl + "/latest"

        val genreUrl: String
            get() = Config.getInstance().BaseUrl + "/genre"
    }

    /**
     * Parses one page of a listing and returns the mangas plus the next page's URL. The subscriber
     * requests the following page by calling again with that URL. A page with no items still emits
     * an empty list instead of an error.
     */
    fun loadMangaPage(urlPage: String): Flowable<TaggedValue?> {
        return Flowable.create<TaggedValue?>({ emitter ->
            val listManga = mutableListOf<HTManga>()
            try {
                // The offline error is thrown only when the subscriber has not already cancelled;
                // if cancelled, the fetch still proceeds.
                if (!isNetworkConnected(mContext) && !emitter.isCancelled)
                    throw MangaException(2, "No internet")
                val doc = Jsoup.connect(urlPage).get()
                // Jsoup's get returns a parsed document or throws, so the error branch after this
                // block is only reached if this block does not return.
                doc?.let { document ->
                    val mangaItems: List<Element> = document.select("div.ls1 div.item")
                    for (mangaItem in mangaItems) {
                        val cover = mangaItem.selectFirst("a.cover")!!
                        val avatar = cover.selectFirst("img")!!.absUrl("src")
                        val detail = mangaItem.selectFirst("ul")!!
                        val title = detail.selectFirst("h3")!!
                        val refLink = title.selectFirst("a")!!.absUrl("href")
                        val mangaTitle = title.selectFirst("a")!!.text()
                        // The rank is optional; a title without an <i> element gets an empty
                        // string as the fifth field.
                        val rank = title.selectFirst("i")
                        val mangaRank = rank?.let {
                            rank.text()
                        } ?: ""
                        // The first list item under the details is stored as info1 and may be null
                        // when the list is empty.
                        val chapter = detail.selectFirst("li")?.text()
                        val manga = HTManga(
                            0,
                            mangaTitle,
                            refLink,
                            avatar,
                            mangaRank
                        )
                        manga.info1 = chapter
                        listManga.add(manga)
                    }
                    // A page without a paging bar throws NullPointerException here. That error
                    // goes through the Throwable branch, and the items already parsed are
                    // discarded.
                    val pagingBar = document.selectFirst("div#paging-bar.paging-bar")!!
                    val pagingLi = pagingBar.select("li").last()!!
                    val a = pagingLi.selectFirst("a")
                    // The last paging item links to the next page. When it has no anchor, nextUrl
                    // is null, which is how the caller can tell the last page has been reached.
                    val nextUrl = a?.absUrl("href")

                    val result = TaggedValue(listManga, nextUrl)

                    if (!emitter.isCancelled) {
                        emitter.onNext(result)
                        emitter.onComplete()
                    }
                    return@create
                }
                if (!emitter.isCancelled)
                    emitter.onError(MangaException(mContext.getString(R.string.cannot_connect_server)))
            } catch (e: IOException) {
                e.printStackTrace()
                if (!emitter.isCancelled)
                    emitter.onError(MangaException(mContext.getString(R.string.cannot_connect_server)))
            } catch (e: Throwable) {
                if (!emitter.isCancelled)
                    emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Same paging scheme as loadMangaPage, but for ranked listings whose entries also carry a
     * numeric rate, a status and a summary.
     */
    fun loadRankedMangas(urlPage: String): Flowable<TaggedValue?> {
        return Flowable.create<TaggedValue?>({ emitter ->
            val listManga = mutableListOf<HTManga>()
            try {
                if (!isNetworkConnected(mContext) && !emitter.isCancelled)
                    throw MangaException(2, "No internet")
                val doc = Jsoup.connect(urlPage).get()
                var nextUrl: String? = null
                if (doc != null) {
                    val mangaItems = doc.select("div.ls1 div.item")
                    for (mangaItem in mangaItems) {
                        val cover = mangaItem.selectFirst("a.cover")!!
                        val avatar = cover.selectFirst("img")!!.absUrl("src")
                        val detail = mangaItem.selectFirst("div.pl-2")!!
                        val title = detail.selectFirst("h3")!!
                        val refLink = title.selectFirst("a")!!.absUrl("href")
                        val mangaTitle = title.selectFirst("a")!!.text()
                        val rateText = detail.selectFirst("span")!!.selectFirst("small.ml-1")!!.text()
                        val rate = rateText?.toDouble() ?: 0.0
                        val status = detail.selectFirst("div.g")!!.text()
                        val summary = detail.selectFirst("span.small")!!.text()
                        // Ranked entries pass null for the fifth field and fill rate, status and
                        // summary through the longer constructor.
                        val manga = HTManga(
                            0,
                            mangaTitle,
                            refLink,
                            avatar,
                            null,
                            rate,
                            status,
                            summary
                        )
                        listManga.add(manga)
                    }

                    val pagingBar = doc.selectFirst("div#paging-bar.paging-bar")!!
                    val pagingLi = pagingBar.select("li").last()!!
                    val a = pagingLi.selectFirst("a")
                    nextUrl = a?.absUrl("href")
                    val result = TaggedValue(listManga, nextUrl)
                    if (!emitter.isCancelled) {
                        emitter.onNext(result)
                        emitter.onComplete()
                    }
                } else {
                    if (!emitter.isCancelled)
                        emitter.onError(MangaException(1, mContext.getString(R.string.cannot_connect_server)))
                }
            } catch (e: IOException) {
                e.printStackTrace()
                if (!emitter.isCancelled)
                    emitter.onError(MangaException(1, mContext.getString(R.string.cannot_connect_server)))
            } catch (e: Throwable) {
                if (!emitter.isCancelled)
                    emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Parses a listing laid out as two-column tables, adding a vote title, a numeric rating and up
     * to three info fields per manga.
     */
    fun loadMangaListWithFields(url: String): Flowable<TaggedValue?> {
        return Flowable.create<TaggedValue?>({ emitter ->
            val mngList = mutableListOf<HTManga>()
            try {
                if (!isNetworkConnected(mContext) && !emitter.isCancelled)
                    throw MangaException(2, "No internet")
                val doc = Jsoup.connect(url).get()
                val mangaItems = doc.select("div.manga-list div.item").iterator()
                while (mangaItems.hasNext()) {
                    val mangaItem = mangaItems.next()
                    val rows = mangaItem.selectFirst("table tbody tr")!!.select("td")
                    // Only rows with exactly two cells are parsed; any other item is skipped
                    // silently rather than failing the page.
                    if (rows.size == 2) {
                        val col1 = rows.first()!!
                        val col2 = rows.last()!!
                        val avatar = col1.selectFirst("a.cover img.radius")!!.absUrl("src")
                        val titleLink = col2.selectFirst("h2 a")!!
                        val link = titleLink.absUrl("href")
                        val title = titleLink.attr("title")
                        val rating = col2.selectFirst("div.rate")!!
                        val votes = rating.attr("title")
                        // The <i> text must be numeric, for example "4.5" becomes 4.5; otherwise
                        // the resulting NumberFormatException ends the call.
                        val vote = rating.selectFirst("i")!!.text().toDouble()
                        val infoBox = col2.selectFirst("div.info.radius")!!
                        val fields = infoBox.select("div.field")
                        var summary = ""
                        var status = ""
                        var source = ""
                        // The info fields are positional: first is the summary, second the status,
                        // third the source. Any that are absent stay empty strings.
                        if (fields.size > 0)
                            summary = fields[0].text()
                        if (fields.size > 1)
                            status = fields[1].text()
                        if (fields.size > 2)
                            source = fields[2].text()
                        val manga = HTManga(
                            0,
                            title,
                            link,
                            avatar,
                            ""
                        )
                        manga.vote = votes
                        manga.rate = vote
                        manga.info1 = summary
                        manga.info2 = status
                        manga.info3 = source
                        mngList.add(manga)
                    }
                }

                // The next-page link is resolved before the emptiness check, so a page missing its
                // paging bar fails even when it has items.
                val paging = doc.selectFirst("div#paging-bar.paging-bar")!!
                val ul = paging.selectFirst("ul.paging")!!
                val nextLi = ul.select("li").last()!!
                var nextUrl: String? = null
                if (nextLi.selectFirst("a") != null) {
                    nextUrl = nextLi.selectFirst("a")!!.absUrl("href")
                }
                if (mngList.size > 0) {
                    val result = TaggedValue(mngList, nextUrl)
                    if (!emitter.isCancelled) {
                        emitter.onNext(result)
                        emitter.onComplete()
                    }
                } else {
                    if (!emitter.isCancelled)
                        // An empty list is reported as a plain Exception, not a MangaException,
                        // using the cannot_connect_server message.
                        emitter.onError(Exception(mContext.getString(R.string.cannot_connect_server)))
                }
            } catch (e: IOException) {
                e.printStackTrace()
                if (!emitter.isCancelled)
                    emitter.onError(MangaException(mContext.getString(R.string.cannot_connect_server)))
            } catch (e: Throwable) {
                if (!emitter.isCancelled)
                    emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Fetches the manga's page and fills the given HTManga in place with its attribute table,
     * cover, summary, genres and chapters per stream. It then emits that same object. Success
     * depends on the attribute table yielding at least one row.
     */
    fun loadMangaDetails(htManga: HTManga): Flowable<HTManga> {
        return Flowable.create<HTManga>({ emitter ->
            val details = mutableMapOf<String, String>()
            try {
                if (!isNetworkConnected(mContext) && !emitter.isCancelled)
                    throw MangaException(2, "No internet")
                val connection = Jsoup.connect(htManga.url)
                // The body limit is raised to 20 MB, so a long chapter list on a large page is not
                // cut off before parsing.
                connection.maxBodySize(20 * 1024 * 1024)
                val document = connection.get()
                val infotable = document.selectFirst("table.attr tbody")
                infotable?.let { table ->
                    for (row in table.select("tr")) {
                        // Each table row needs both a th and a td; a row missing either throws and
                        // ends the call with the generic error_occur message.
                        val label = row.selectFirst("th")!!.text()
                        val info = row.selectFirst("td")!!.text()
                        AppLogger.debug("$label : $info")
                        // an unlabeled row is stored as the rating
                        if (label == "" && !details.containsKey("Rate")) {
                            details["Rate"] = info
                        } else
                            details[label] = info
                    }
                }
                // The page's cover replaces imageUrl only when a non-empty URL was resolved;
                // otherwise the image from the listing stays.
                val mangaImage = document.selectFirst("div.cover")!!.selectFirst("img")!!.absUrl("src")
                if (!TextUtils.isEmpty(mangaImage))
                    htManga.imageUrl = mangaImage
                val summaryParagraph = document.selectFirst("p.summary")
                summaryParagraph?.let { summary ->
                    htManga.summary = summary.text()
                }
                // mutableMapOf keeps insertion order, so the genre lookup below matches the first
                // genre-like label in table order.
                htManga.setDetails(details)
                // The genres row (as the manga screen names it) gives the manga's genres, which the
                // manga screen shows and its adult check and the reader read.
                details.entries.firstOrNull { it.key.contains("genre", true) }?.let { htManga.genres = it.value }
                htManga.detailsInfo = details
                // Clearing first means a reload replaces every stream's chapters instead of
                // merging with the previous result.
                htManga.chaptersByStream.clear()
                // Streams 1 to 6 are always scanned, and Config's MoreStream ids are appended. A
                // repeated id is parsed again and just rewrites the same entry.
                val streams = mutableListOf(1, 2, 3, 4, 5, 6)
                if (Config.getInstance().MoreStream.size > 0)
                    streams.addAll(Config.getInstance().MoreStream)
                for (stream in streams) {
                    val volumes = document.select("div#stream_$stream.stream div.volume")
                    val listChapters = mutableListOf<HTChap>()
                    volumes?.let { list ->
                        if (list.size != 0) {
                            for (volume in list) {
                                // chapter positions restart in every volume
                                var posChapter = 0
                                for (chapterItem in volume.select("ul.chapter li")) {
                                    val listInfo = chapterItem.select("em a")
                                    var htChap: HTChap? = null
                                    // Items with five or more links use the fifth link's URL as
                                    // the chapter URL.
                                    if (listInfo.size >= 5) {
                                        val href = listInfo[4].absUrl("href")
                                        val title = chapterItem.selectFirst("div")!!.select("a").text()
                                        val timeContribute = chapterItem.select("span").text()
                                        AppLogger.debug("Chapter$stream : $title : $href - $timeContribute")
                                        htChap = HTChap(
                                            title,
                                            href,
                                            timeContribute,
                                            stream,
                                            posChapter
                                        )
                                    } else if (listInfo.size > 0) {
                                        // With fewer links, the URL of the first link is cut
                                        // before its first slash. If the URL has no slash, indexOf
                                        // gives -1 and substring throws, ending the call with the
                                        // error_occur message.
                                        val href = listInfo[0].absUrl("href")
                                        val i = href.indexOf("/", 0)
                                        val link = href.substring(0, i)
                                        val title = chapterItem.selectFirst("div")!!.select("a").text()
                                        val timeContribute = chapterItem.select("span").text()
                                        AppLogger.debug("Chapter$stream : $title : $link - $timeContribute")
                                        htChap = HTChap(
                                            title,
                                            link,
                                            timeContribute,
                                            stream,
                                            posChapter
                                        )
                                    }
                                    if (htChap != null) {
                                        listChapters.add(htChap)
                                    }
                                    // The position advances even when an item produced no chapter,
                                    // so positions reflect the item's place in the volume list.
                                    posChapter++
                                }
                            }
                        }
                    }

                    // Every scanned stream gets an entry, even an empty list, so callers can read
                    // any scanned stream id without a missing key.
                    htManga.chaptersByStream[stream] = listChapters

                }
                // Chapters alone do not count as success; an empty attribute table gives
                // cannot_get_manga_info even if chapters were found.
                if (details.size > 0) {
                    if (!emitter.isCancelled) {
                        emitter.onNext(htManga)
                        emitter.onComplete()
                    }
                } else {
                    if (!emitter.isCancelled)
                        emitter.onError(MangaException(1, mContext.getString(R.string.cannot_get_manga_info)))
                }
            } catch (e: IOException) {
                e.printStackTrace()
                if (!emitter.isCancelled)
                    emitter.onError(MangaException(1, mContext.getString(R.string.cannot_connect_server)))
            } catch (e: Exception) {
                e.printStackTrace()
                if (!emitter.isCancelled)
                    emitter.onError(MangaException(1, mContext.getString(R.string.error_occur)))
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Fills the chapter's image list from the JSON page array embedded in the chapter page's
     * script, then emits the same HTChap object.
     */
    fun loadChapterImages(chapter: HTChap): Flowable<HTChap> {
        return Flowable.create<HTChap>({ emitter ->
            try {
                if (!isNetworkConnected(mContext) && !emitter.isCancelled)
                    throw MangaException(2, "No internet")

                // The list is cleared before the fetch, so a failed call leaves the chapter with
                // no images rather than stale ones.
                chapter.listImage.clear()
                val page = Jsoup.connect(chapter.url).get()
                // (?is) makes the match case-insensitive and lets "." cross lines. The lazy .+?
                // stops at the first semicolon after the assignment, so a semicolon inside the
                // JSON would cut the array short and make it unparsable.
                val matcher = Pattern.compile("(?is)var _load_pages = (.+?);").matcher(page.html())
                if (matcher.find()) {
                    val json = matcher.group(1)
                    val pages = JSONArray(json)
                    var i = 0
                    while (i < pages.length()) {
                        // optString returns an empty string when "u" is missing, which the scheme
                        // step below turns into just "https:".
                        var imgLink = pages.getJSONObject(i).optString("u")
                        // scheme-less links get https
                        if (!imgLink.startsWith("http"))
                            imgLink = "https:" + imgLink
                        // Each image is tied to the chapter's manga id and chapter id; its own id
                        // is 0.
                        val image = HTImage(0, imgLink, chapter.idManga, chapter.id)
                        chapter.listImage.add(image)
                        i++
                    }
                }
                // No script match, or an empty array, leads to the cannot_get_list_image_chapter
                // error.
                if (chapter.listImage.size > 0) {
                    if (!emitter.isCancelled) {
                        emitter.onNext(chapter)
                        emitter.onComplete()
                    }
                } else {
                    if (!emitter.isCancelled)
                        emitter.onError(MangaException(1, mContext.getString(R.string.cannot_get_list_image_chapter)))
                }
            } catch (e: IOException) {
                e.printStackTrace()
                if (!emitter.isCancelled)
                    emitter.onError(MangaException(1, mContext.getString(R.string.cannot_connect_server)))
            }

        }, BackpressureStrategy.BUFFER)
    }
}
