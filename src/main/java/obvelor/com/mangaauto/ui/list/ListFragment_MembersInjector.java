package obvelor.com.mangaauto.ui.list;

import f.a.a_2;

import app.di.MangaScraper;

/**
 * Despite the class name, this sets dbService on MangaListViewModel from presenterProvider.
 */
public final class ListFragment_MembersInjector implements d.b_2<MangaListViewModel> {
    private final a_2<MangaScraper> presenterProvider;

    public ListFragment_MembersInjector(a_2<MangaScraper> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void a(MangaListViewModel instance) {
        // A null target throws before the provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.dbService = presenterProvider.get();
    }

    public static d.b_2<MangaListViewModel> create(a_2<MangaScraper> presenterProvider) {
        return new ListFragment_MembersInjector(presenterProvider);
    }
}
