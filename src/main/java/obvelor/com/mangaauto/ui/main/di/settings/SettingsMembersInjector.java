/*
 * Sets the appManager field of an existing RatingViewModel from the AppManager provider given at
 * construction, as a Dagger MembersInjector; create builds the same injector statically.
 */
package obvelor.com.mangaauto.ui.main.di.settings;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.manager.AppManager;

public final class SettingsMembersInjector implements MembersInjector<RatingViewModel> {
  private final Provider<AppManager> provider;

  public SettingsMembersInjector(Provider<AppManager> provider) {
    this.provider = provider;
  }

  public static MembersInjector<RatingViewModel> create(Provider<AppManager> provider) {
    return new SettingsMembersInjector(provider);
  }

  @Override
  public void injectMembers(RatingViewModel instance) {
    // Null targets throw before the provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appManager = provider.get();
  }
}
