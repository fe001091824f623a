/*
 * Hands a MangaScraper to a RankingViewModel after construction, through Dagger's MembersInjector.
 * The provider is stored at construction and queried again on each injectMembers call. create is a
 * static factory equivalent to the constructor.
 */
package obvelor.com.mangaauto.ui.main.di.library;

import app.di.MangaScraper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Member injector for RankingViewModel. It stores the provider's MangaScraper in the mangaScraper
 * field.
 */
public final class LibraryMembersInjector implements MembersInjector<RankingViewModel> {
  private final Provider<MangaScraper> provider;

  public LibraryMembersInjector(Provider<MangaScraper> provider) {
    this.provider = provider;
  }

  public static MembersInjector<RankingViewModel> create(Provider<MangaScraper> provider) {
    return new LibraryMembersInjector(provider);
  }

  @Override
  public void injectMembers(RankingViewModel instance) {
    // A null instance fails before the provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mangaScraper = provider.get();
  }
}
