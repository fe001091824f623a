package obvelor.com.mangaauto.ui.main.tabs;

import f.a.a_2;

import app.di.MangaScraper;

/**
 * This targets HomeTabsInjector, whose viewModelFactory field receives the MangaScraper.
 */
public final class ChapterFragment_MembersInjector implements d.b_2<HomeTabsInjector> {
    private final a_2<MangaScraper> presenterProvider;

    public ChapterFragment_MembersInjector(a_2<MangaScraper> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void a(HomeTabsInjector instance) {
        // A null target throws before the provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.viewModelFactory = presenterProvider.get();
    }

    public static d.b_2<HomeTabsInjector> create(a_2<MangaScraper> presenterProvider) {
        return new ChapterFragment_MembersInjector(presenterProvider);
    }
}
