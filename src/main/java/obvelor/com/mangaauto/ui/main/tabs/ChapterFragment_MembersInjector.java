/*
 * Assigns a MangaScraper from mangaScraperProvider to an existing HomeTabsInjector each time
 * injectMembers runs. A repeated call replaces the field with whatever the provider returns then.
 */
package obvelor.com.mangaauto.ui.main.tabs;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.di.MangaScraper;

/**
 * This targets HomeTabsInjector, whose mangaScraper field receives the MangaScraper.
 */
public final class ChapterFragment_MembersInjector implements MembersInjector<HomeTabsInjector> {
    private final Provider<MangaScraper> mangaScraperProvider;

    public ChapterFragment_MembersInjector(Provider<MangaScraper> mangaScraperProvider) {
        this.mangaScraperProvider = mangaScraperProvider;
    }

    @Override
    public void injectMembers(HomeTabsInjector instance) {
        // A null target throws before the provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mangaScraper = mangaScraperProvider.get();
    }

    public static MembersInjector<HomeTabsInjector> create(Provider<MangaScraper> mangaScraperProvider) {
        return new ChapterFragment_MembersInjector(mangaScraperProvider);
    }
}
