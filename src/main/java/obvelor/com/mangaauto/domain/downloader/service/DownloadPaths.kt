/*
 * Builds download locations under the app's external "files" directory. A manga maps to
 * rootDir/mangaId/ and a chapter to rootDir/mangaId/chapterId. An image is a file in its chapter's
 * directory, named after the last path segment of its Url.
 */
package obvelor.com.mangaauto.domain.downloader.service

import android.content.Context
import java.io.File
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga

class DownloadPaths(private val context: Context) {

    lateinit var rootDir: String

    init {
        rootDir = context.getExternalFilesDir("files")?.absolutePath ?: ""
    }

    fun getMangaDir(manga: HTManga): String {
        return "$rootDir/${manga.id}/"
    }

    fun getChapterDir(chapter: HTChap): String {
        return "$rootDir/${chapter.idManga}${File.separator}${chapter.id}"
    }

    fun getImageFile(image: HTImage): File {
        val imageUrl = image.url
        // lastIndexOf returns -1 when the Url has no slash, so start becomes 0 and the whole Url
        // is used as the name; for a/b/p1.jpg the name is p1.jpg.
        val start = imageUrl.lastIndexOf("/") + 1
        val name = imageUrl.substring(start)
        val dir = "$rootDir/${image.idManga}${File.separator}${image.idChap}/"
        return File(dir, name)
    }
}
