/*
 * Sets the mangaScraper field of an existing PopularInjector from a stored provider, as a Dagger
 * MembersInjector; create is a static factory equivalent to the constructor.
 */
package obvelor.com.mangaauto.ui.main.di.reader;

import app.di.MangaScraper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReaderMembersInjector implements MembersInjector<PopularInjector> {
  private final Provider<MangaScraper> provider;

  public ReaderMembersInjector(Provider<MangaScraper> provider) {
    this.provider = provider;
  }

  public static MembersInjector<PopularInjector> create(Provider<MangaScraper> provider) {
    return new ReaderMembersInjector(provider);
  }

  @Override
  public void injectMembers(PopularInjector instance) {
    // A null target throws before the provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mangaScraper = provider.get();
  }
}
