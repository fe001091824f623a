/*
 * Builds an AppManager for Dagger by handing the Application from applicationProvider to
 * DatabaseModule.provideAppManager. Nothing is cached here, so every get call reaches the module
 * again and returns whatever it produces at that moment.
 */
package obvelor.com.mangaauto.data.db.dao;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.manager.AppManager;

public final class AppManagerFactory implements Factory<AppManager> {
    private final DatabaseModule module;
    private final Provider<Application> applicationProvider;

    public AppManagerFactory(DatabaseModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public AppManager get() {
        AppManager manager = module.provideAppManager(this.applicationProvider.get());
        // A null from the module is turned into a NullPointerException here, so it never reaches
        // the field or parameter being injected.
        Preconditions.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method");
        return manager;
    }

    public static Factory<AppManager> create(DatabaseModule module,
                                         Provider<Application> applicationProvider) {
        return new AppManagerFactory(module, applicationProvider);
    }
}
