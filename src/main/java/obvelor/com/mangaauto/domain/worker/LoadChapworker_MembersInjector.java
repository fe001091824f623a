package obvelor.com.mangaauto.domain.worker;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.di.MangaScraper;

import obvelor.com.mangaauto.data.db.dao.ChapterDao;
import obvelor.com.mangaauto.data.db.dao.MangaDao;

/**
 * Sets three fields on a LoadChapworker that already exists, taking one value from each provider
 * per call.
 */
public final class LoadChapworker_MembersInjector implements MembersInjector<LoadChapworker> {
    private final Provider<MangaDao> mangaDaoProvider;
    private final Provider<ChapterDao> chapterDaoProvider;
    private final Provider<MangaScraper> clientProvider;

    public LoadChapworker_MembersInjector(Provider<MangaDao> mangaDaoProvider, Provider<ChapterDao> chapterDaoProvider, Provider<MangaScraper> clientProvider) {
        this.mangaDaoProvider = mangaDaoProvider;
        this.chapterDaoProvider = chapterDaoProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public void injectMembers(LoadChapworker instance) {
        // A null target throws before any provider is asked, so nothing is created for it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mangaRepository = mangaDaoProvider.get();
        instance.chapterRepository = chapterDaoProvider.get();
        // dbService receives the MangaScraper, not a DAO.
        instance.dbService = clientProvider.get();
    }

    public static MembersInjector<LoadChapworker> create(Provider<MangaDao> mangaDaoProvider, Provider<ChapterDao> chapterDaoProvider, Provider<MangaScraper> clientProvider) {
        return new LoadChapworker_MembersInjector(mangaDaoProvider, chapterDaoProvider, clientProvider);
    }
}
