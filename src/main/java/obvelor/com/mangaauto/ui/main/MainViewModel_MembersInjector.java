package obvelor.com.mangaauto.ui.main;

import d.b_2;

import f.a.a_2;

import app.di.MangaScraper;

import obvelor.com.mangaauto.data.db.dao.MangaDao;
import obvelor.com.mangaauto.data.manager.AppManager;

/**
 * Sets dbService, mangaRepository and appManager on a MainViewModel that already exists, taking
 * one value from each provider per call.
 */
public final class MainViewModel_MembersInjector implements b_2<MainViewModel> {
    private final a_2<MangaScraper> presenterProvider;
    private final a_2<MangaDao> mangaDaoProvider;
    private final a_2<AppManager> appManagerProvider;

    public MainViewModel_MembersInjector(a_2<MangaScraper> presenterProvider, a_2<MangaDao> mangaDaoProvider, a_2<AppManager> appManagerProvider) {
        this.presenterProvider = presenterProvider;
        this.mangaDaoProvider = mangaDaoProvider;
        this.appManagerProvider = appManagerProvider;
    }

    @Override
    public void a(MainViewModel instance) {
        // A null target throws before any provider is asked, so nothing is created for it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The MangaScraper goes into dbService.
        instance.dbService = presenterProvider.get();
        instance.mangaRepository = mangaDaoProvider.get();
        instance.appManager = appManagerProvider.get();
    }

    public static b_2<MainViewModel> create(a_2<MangaScraper> presenterProvider, a_2<MangaDao> mangaDaoProvider, a_2<AppManager> appManagerProvider) {
        return new MainViewModel_MembersInjector(presenterProvider, mangaDaoProvider, appManagerProvider);
    }
}
