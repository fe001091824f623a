/*
 * Dagger factory that resolves its providers only inside get, so each get call asks every provider
 * afresh and hands the results to the module's provideDownloadService. The factory keeps no
 * instance of its own, so whether callers share one DownloadManager depends on the module and the
 * providers.
 */
package app.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao.ChapterDao;
import obvelor.com.mangaauto.data.db.dao.ImageDao;
import obvelor.com.mangaauto.data.db.dao.MangaDao;
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager;

/**
 * Builds DownloadManager through the module, pulling five dependencies from their providers.
 */
public final class DownloadServiceFactory implements Factory<DownloadManager> {
    private final AppModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<MangaScraper> mangaScraperProvider;
    private final Provider<MangaDao> mangaDaoProvider;
    private final Provider<ChapterDao> chapterDaoProvider;
    private final Provider<ImageDao> imageDaoProvider;

    /**
     * Only stores references; no provider is called here.
     */
    public DownloadServiceFactory(AppModule module, Provider<Application> applicationProvider, Provider<MangaScraper> mangaScraperProvider, Provider<MangaDao> mangaDaoProvider, Provider<ChapterDao> chapterDaoProvider, Provider<ImageDao> imageDaoProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.mangaScraperProvider = mangaScraperProvider;
        this.mangaDaoProvider = mangaDaoProvider;
        this.chapterDaoProvider = chapterDaoProvider;
        this.imageDaoProvider = imageDaoProvider;
    }

    @Override
    public DownloadManager get() {
        // Providers are called in argument order: Application, MangaScraper, then the manga,
        // chapter and image DAOs. A provider that throws stops the build before the module is
        // reached.
        DownloadManager service = module.provideDownloadService(
                applicationProvider.get(),
                mangaScraperProvider.get(),
                mangaDaoProvider.get(),
                chapterDaoProvider.get(),
                imageDaoProvider.get());
        // A null from the module becomes a NullPointerException with this message instead of a
        // null injection.
        return Preconditions.checkNotNull(service, "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DownloadManager> create(AppModule module, Provider<Application> applicationProvider, Provider<MangaScraper> mangaScraperProvider, Provider<MangaDao> mangaDaoProvider, Provider<ChapterDao> chapterDaoProvider, Provider<ImageDao> imageDaoProvider) {
        return new DownloadServiceFactory(module, applicationProvider, mangaScraperProvider, mangaDaoProvider, chapterDaoProvider, imageDaoProvider);
    }

}
