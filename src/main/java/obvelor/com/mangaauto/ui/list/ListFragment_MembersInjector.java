package obvelor.com.mangaauto.ui.list;

import javax.inject.Provider;

import app.di.MangaScraper;
import dagger.MembersInjector;

/**
 * Despite the class name, this sets dbService on MangaListViewModel from presenterProvider.
 */
public final class ListFragment_MembersInjector implements MembersInjector<MangaListViewModel> {
    private final Provider<MangaScraper> presenterProvider;

    public ListFragment_MembersInjector(Provider<MangaScraper> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(MangaListViewModel instance) {
        // A null target throws before the provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.dbService = presenterProvider.get();
    }

    public static MembersInjector<MangaListViewModel> create(Provider<MangaScraper> presenterProvider) {
        return new ListFragment_MembersInjector(presenterProvider);
    }
}
