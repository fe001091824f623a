package app.di

import android.app.Application
import obvelor.com.mangaauto.data.db.dao.ChapterDao
import obvelor.com.mangaauto.data.db.dao.ImageDao
import obvelor.com.mangaauto.data.db.dao.MangaDao
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager

class AppModule {
    /**
     * Builds a new MangaScraper on every call; nothing is cached here.
     */
    fun provideDbService(app: Application): MangaScraper {
        return MangaScraper(app)
    }

    fun provideDownloadService(
            app: Application,
            dbService: MangaScraper,
            mangaRepository: MangaDao,
            chapterRepository: ChapterDao,
            imageRepository: ImageDao
    ): DownloadManager {
        // The dbService passed in is handed on as is.
        return DownloadManager(app, dbService, mangaRepository, chapterRepository, imageRepository)
    }
}
