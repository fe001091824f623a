/*
 * Supplies AppDb to Dagger. Each get call passes the Application from applicationProvider to
 * DatabaseModule.provideAppDatabase. This factory keeps no instance, so any single shared database
 * has to come from the module or from the scoping around this factory.
 */
package obvelor.com.mangaauto.data.db.dao;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.AppDb;

public final class AppDbFactory implements Factory<AppDb> {
    private final DatabaseModule module;
    private final Provider<Application> applicationProvider;

    public AppDbFactory(DatabaseModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public AppDb get() {
        // If the module returns null, the check below throws a NullPointerException instead of
        // returning it.
        AppDb db = module.provideAppDatabase(this.applicationProvider.get());
        Preconditions.checkNotNull(db, "Cannot return null from a non-@Nullable @Provides method");
        return db;
    }

    public static Factory<AppDb> create(DatabaseModule module,
                                    Provider<Application> applicationProvider) {
        return new AppDbFactory(module, applicationProvider);
    }
}
