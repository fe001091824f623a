package app.di

import android.app.Application

class AppModule {
    /**
     * Builds a new MangaScraper on every call; nothing is cached here.
     */
    fun provideDbService(app: Application): MangaScraper {
        return MangaScraper(app)
    }

    // Issue 8 (download service): provideDownloadService comes back here, with the imports of
    // ChapterDao, ImageDao, MangaDao and DownloadManager, once DownloadManager is in the build.
    /*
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
    */
}
