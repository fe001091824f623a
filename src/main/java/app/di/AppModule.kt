/*
 * Factory methods that build the manga scraper and a DownloadManager wired to the application and
 * the manga, chapter and image DAOs; each call creates a new instance.
 */
package app.di

import android.app.Application
import obvelor.com.mangaauto.data.db.dao.ChapterDao
import obvelor.com.mangaauto.data.db.dao.ImageDao
import obvelor.com.mangaauto.data.db.dao.MangaDao
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager

class AppModule {
    fun provideMangaScraper(app: Application): MangaScraper {
        return MangaScraper(app)
    }

    fun provideDownloadService(
            app: Application,
            mangaScraper: MangaScraper,
            mangaRepository: MangaDao,
            chapterRepository: ChapterDao,
            imageRepository: ImageDao
    ): DownloadManager {
        return DownloadManager(app, mangaScraper, mangaRepository, chapterRepository, imageRepository)
    }
}
