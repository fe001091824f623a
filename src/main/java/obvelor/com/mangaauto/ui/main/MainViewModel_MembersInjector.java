/*
 * Completes a MainViewModel after it is constructed by assigning its scraper, manga DAO and
 * AppManager fields. Any code in the model that reads those fields depends on injectMembers having
 * run first.
 */
package obvelor.com.mangaauto.ui.main;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.di.MangaScraper;

import obvelor.com.mangaauto.data.db.dao.MangaDao;
import obvelor.com.mangaauto.data.manager.AppManager;

/**
 * Sets mangaScraper, mangaRepository and appManager on a MainViewModel that already exists, taking
 * one value from each provider per call.
 */
public final class MainViewModel_MembersInjector implements MembersInjector<MainViewModel> {
    private final Provider<MangaScraper> mangaScraperProvider;
    /**
     * Supplies the MangaDao that ends up in the model's mangaRepository field, not in a field
     * named after the DAO.
     */
    private final Provider<MangaDao> mangaDaoProvider;
    private final Provider<AppManager> appManagerProvider;

    public MainViewModel_MembersInjector(Provider<MangaScraper> mangaScraperProvider, Provider<MangaDao> mangaDaoProvider, Provider<AppManager> appManagerProvider) {
        this.mangaScraperProvider = mangaScraperProvider;
        this.mangaDaoProvider = mangaDaoProvider;
        this.appManagerProvider = appManagerProvider;
    }

    @Override
    public void injectMembers(MainViewModel instance) {
        // A null model throws NullPointerException before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mangaScraper = mangaScraperProvider.get();
        instance.mangaRepository = mangaDaoProvider.get();
        instance.appManager = appManagerProvider.get();
    }

    /**
     * Static alternative to the constructor that returns the MembersInjector interface type.
     */
    public static MembersInjector<MainViewModel> create(Provider<MangaScraper> mangaScraperProvider, Provider<MangaDao> mangaDaoProvider, Provider<AppManager> appManagerProvider) {
        return new MainViewModel_MembersInjector(mangaScraperProvider, mangaDaoProvider, appManagerProvider);
    }
}
