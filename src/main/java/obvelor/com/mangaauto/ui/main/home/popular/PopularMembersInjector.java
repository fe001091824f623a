/*
 * Gives a PopularViewModel its MangaScraper after construction, following Dagger's MembersInjector
 * contract. The provider is fixed when the injector is built, and each injectMembers call fetches
 * a value from it again.
 */
package obvelor.com.mangaauto.ui.main.home.popular;

import app.di.MangaScraper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Member injector for PopularViewModel. It stores the provider's MangaScraper in the mangaScraper
 * field.
 */
public final class PopularMembersInjector implements MembersInjector<PopularViewModel> {
  private final Provider<MangaScraper> provider;

  public PopularMembersInjector(Provider<MangaScraper> provider) {
    this.provider = provider;
  }

  public static MembersInjector<PopularViewModel> create(Provider<MangaScraper> provider) {
    return new PopularMembersInjector(provider);
  }

  @Override
  public void injectMembers(PopularViewModel instance) {
    // Null is rejected before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mangaScraper = provider.get();
  }
}
