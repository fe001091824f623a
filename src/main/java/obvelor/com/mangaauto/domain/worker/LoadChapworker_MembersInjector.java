package obvelor.com.mangaauto.domain.worker;

import d.b_2;

import f.a.a_2;

import app.di.MangaScraper;

import obvelor.com.mangaauto.data.db.dao.ChapterDao;
import obvelor.com.mangaauto.data.db.dao.MangaDao;

/**
 * Sets three fields on a LoadChapworker that already exists, taking one value from each provider
 * per call.
 */
public final class LoadChapworker_MembersInjector implements b_2<LoadChapworker> {
    private final a_2<MangaDao> mangaDaoProvider;
    private final a_2<ChapterDao> chapterDaoProvider;
    private final a_2<MangaScraper> clientProvider;

    public LoadChapworker_MembersInjector(a_2<MangaDao> mangaDaoProvider, a_2<ChapterDao> chapterDaoProvider, a_2<MangaScraper> clientProvider) {
        this.mangaDaoProvider = mangaDaoProvider;
        this.chapterDaoProvider = chapterDaoProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public void a(LoadChapworker instance) {
        // A null target throws before any provider is asked, so nothing is created for it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mangaRepository = mangaDaoProvider.get();
        instance.chapterRepository = chapterDaoProvider.get();
        // dbService receives the MangaScraper, not a DAO.
        instance.dbService = clientProvider.get();
    }

    public static b_2<LoadChapworker> create(a_2<MangaDao> mangaDaoProvider, a_2<ChapterDao> chapterDaoProvider, a_2<MangaScraper> clientProvider) {
        return new LoadChapworker_MembersInjector(mangaDaoProvider, chapterDaoProvider, clientProvider);
    }
}
