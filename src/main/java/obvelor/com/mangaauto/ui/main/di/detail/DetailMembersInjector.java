/*
 * Writes into an already built GenreListInjector through Dagger's MembersInjector contract. The
 * single provider is kept from construction, and create is a static factory that builds the same
 * injector.
 */
package obvelor.com.mangaauto.ui.main.di.detail;

import app.di.MangaScraper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Member injector for GenreListInjector. It writes a MangaScraper from the provider into the
 * mangaScraper field.
 */
public final class DetailMembersInjector implements MembersInjector<GenreListInjector> {
  private final Provider<MangaScraper> provider;

  public DetailMembersInjector(Provider<MangaScraper> provider) {
    this.provider = provider;
  }

  public static MembersInjector<GenreListInjector> create(Provider<MangaScraper> provider) {
    return new DetailMembersInjector(provider);
  }

  @Override
  public void injectMembers(GenreListInjector instance) {
    // A null instance throws before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mangaScraper = provider.get();
  }
}
