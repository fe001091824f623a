/*
 * Sets the three dependency fields of a LoadChapworker that already exists: mangaRepository from
 * mangaDaoProvider, chapterRepository from chapterDaoProvider and mangaScraper from
 * mangaScraperProvider. These fields get their values only when injectMembers runs, so it must be
 * called before the worker relies on them.
 */
package obvelor.com.mangaauto.domain.worker;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.di.MangaScraper;

import obvelor.com.mangaauto.data.db.dao.ChapterDao;
import obvelor.com.mangaauto.data.db.dao.MangaDao;

public final class LoadChapworker_MembersInjector implements MembersInjector<LoadChapworker> {
    private final Provider<MangaDao> mangaDaoProvider;
    private final Provider<ChapterDao> chapterDaoProvider;
    private final Provider<MangaScraper> mangaScraperProvider;

    public LoadChapworker_MembersInjector(Provider<MangaDao> mangaDaoProvider, Provider<ChapterDao> chapterDaoProvider, Provider<MangaScraper> mangaScraperProvider) {
        this.mangaDaoProvider = mangaDaoProvider;
        this.chapterDaoProvider = chapterDaoProvider;
        this.mangaScraperProvider = mangaScraperProvider;
    }

    @Override
    public void injectMembers(LoadChapworker instance) {
        // A null worker throws before any of the three providers is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Assignment follows field order, with exactly one get per provider for each injectMembers
        // call.
        instance.mangaRepository = mangaDaoProvider.get();
        instance.chapterRepository = chapterDaoProvider.get();
        instance.mangaScraper = mangaScraperProvider.get();
    }

    public static MembersInjector<LoadChapworker> create(Provider<MangaDao> mangaDaoProvider, Provider<ChapterDao> chapterDaoProvider, Provider<MangaScraper> mangaScraperProvider) {
        return new LoadChapworker_MembersInjector(mangaDaoProvider, chapterDaoProvider, mangaScraperProvider);
    }
}
