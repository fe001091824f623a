package app.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao.ChapterDao;
import obvelor.com.mangaauto.data.db.dao.DownloadDao;
import obvelor.com.mangaauto.data.db.dao.MangaDao;
import obvelor.com.mangaauto.domain.downloader.service.DownloadService;

/**
 * Builds DownloadService through the module, pulling five dependencies from their providers.
 */
public final class DownloadServiceFactory implements Factory<DownloadService> {
    private final AppModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<MangaScraper> databaseProvider;
    private final Provider<DownloadDao> downloadDaoProvider;
    private final Provider<MangaDao> mangaDaoProvider;
    private final Provider<ChapterDao> chapterDaoProvider;

    public DownloadServiceFactory(AppModule module, Provider<Application> applicationProvider, Provider<MangaScraper> databaseProvider, Provider<DownloadDao> downloadDaoProvider, Provider<MangaDao> mangaDaoProvider, Provider<ChapterDao> chapterDaoProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.databaseProvider = databaseProvider;
        this.downloadDaoProvider = downloadDaoProvider;
        this.mangaDaoProvider = mangaDaoProvider;
        this.chapterDaoProvider = chapterDaoProvider;
    }

    @Override
    public DownloadService get() {
        // Each provider is asked on every get(), in argument order, so this factory adds no
        // sharing of its own.
        DownloadService service = module.provideDownloadService(
                applicationProvider.get(),
                databaseProvider.get(),
                downloadDaoProvider.get(),
                mangaDaoProvider.get(),
                chapterDaoProvider.get());
        // A null service fails here with an exception instead of being injected.
        return Preconditions.checkNotNull(service, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Only wraps the arguments; nothing is checked or built until get().
     */
    public static Factory<DownloadService> create(AppModule module, Provider<Application> applicationProvider, Provider<MangaScraper> databaseProvider, Provider<DownloadDao> downloadDaoProvider, Provider<MangaDao> mangaDaoProvider, Provider<ChapterDao> chapterDaoProvider) {
        return new DownloadServiceFactory(module, applicationProvider, databaseProvider, downloadDaoProvider, mangaDaoProvider, chapterDaoProvider);
    }

}
