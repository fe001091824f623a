/*
 * Coordinates chapter downloads and their removal from disk. It builds one DownloadPaths, one
 * DownloadNotifier and one ChapterDownloader from the given context, scraper and DAOs. Enqueue,
 * prepare and stop pass straight through to that downloader. The delete methods remove the
 * directory that DownloadPaths gives and then update the chapter records through the chapter DAO.
 */
package obvelor.com.mangaauto.domain.downloader.service

import android.content.Context
import app.di.MangaScraper
import java.io.File
import obvelor.com.mangaauto.data.db.dao.ChapterDao
import obvelor.com.mangaauto.data.db.dao.ImageDao
import obvelor.com.mangaauto.data.db.dao.MangaDao
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga

class DownloadManager(
    private val context: Context,
    private val mangaScraper: MangaScraper,
    private val mangaRepository: MangaDao,
    val chapterRepository: ChapterDao,
    private val imageRepository: ImageDao
) {

    private val pathProvider = DownloadPaths(context)
    private val notifier = DownloadNotifier(context)
    private val downloader =
        ChapterDownloader(
            context, pathProvider, mangaScraper, mangaRepository,
            chapterRepository, imageRepository, notifier
        )


    /**
     * Works depth-first, removing a directory's children before the directory itself, because
     * File.delete does not remove a directory that still has entries.
     */
    fun deleteRecursively(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory)
            for (child in fileOrDirectory.listFiles())
                deleteRecursively(child)
        fileOrDirectory.delete()
    }

    fun deleteChapter(htChap: HTChap) {

        val chapterDir = pathProvider.getChapterDir(htChap)
        deleteRecursively(File(chapterDir))
        // Clears the downloaded flag and writes the chapter back through insertChapter, so the row
        // is kept rather than deleted.
        htChap.downloaded = false
        chapterRepository.insertChapter(htChap)
    }

    fun deleteManga(manga: HTManga) {
        val mangaDir = pathProvider.getMangaDir(manga)
        deleteRecursively(File(mangaDir))
        // The chapter rows are cleared and deleted inside the subscribe callback when the list is
        // emitted, after the manga directory has already been removed.
        chapterRepository.getChaptersByMangaId(manga.id).subscribe { list ->
            list.forEach {
                it.downloaded = false
            }
            chapterRepository.deleteChapters(list)
        }
    }

    fun enqueueChapters(chapters: List<HTChap>) {
        downloader.enqueueChapters(chapters)
    }

    fun prepare() {
        downloader.start()
    }

    fun stop() {
        downloader.stop()
    }
}
