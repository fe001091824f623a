/*
 * Dagger factory for MangaScraper. Each get call takes the Application from its provider and
 * passes it to the module's provideMangaScraper. A null result throws a NullPointerException
 * rather than being returned.
 */
package app.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppDatabaseFactory implements Factory<MangaScraper> {
    private final AppModule module;
    private final Provider<Application> applicationProvider;

    public AppDatabaseFactory(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public MangaScraper get() {
        MangaScraper scraper = module.provideMangaScraper(applicationProvider.get());
        return Preconditions.checkNotNull(scraper, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Does the same as the constructor. No provider is called until get.
     */
    public static Factory<MangaScraper> create(AppModule module, Provider<Application> applicationProvider) {
        return new AppDatabaseFactory(module, applicationProvider);
    }

}
