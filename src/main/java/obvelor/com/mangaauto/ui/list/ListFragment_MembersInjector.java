/*
 * Injects a MangaScraper into an already constructed MangaListViewModel, making one provider get
 * call for each injectMembers call.
 */
package obvelor.com.mangaauto.ui.list;

import javax.inject.Provider;

import app.di.MangaScraper;
import dagger.MembersInjector;

/**
 * Despite the class name, this sets mangaScraper on MangaListViewModel from mangaScraperProvider.
 */
public final class ListFragment_MembersInjector implements MembersInjector<MangaListViewModel> {
    private final Provider<MangaScraper> mangaScraperProvider;

    public ListFragment_MembersInjector(Provider<MangaScraper> mangaScraperProvider) {
        this.mangaScraperProvider = mangaScraperProvider;
    }

    @Override
    public void injectMembers(MangaListViewModel instance) {
        // Throws on a null view model before the provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mangaScraper = mangaScraperProvider.get();
    }

    /**
     * Static entry point that does the same as the constructor but returns the MembersInjector
     * interface type.
     */
    public static MembersInjector<MangaListViewModel> create(Provider<MangaScraper> mangaScraperProvider) {
        return new ListFragment_MembersInjector(mangaScraperProvider);
    }
}
