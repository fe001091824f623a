/*
 * Gives Dagger a MangaDao by fetching an AppDb from dbProvider and passing it to
 * DatabaseModule.provideMangaRepository on each get call.
 */
package obvelor.com.mangaauto.data.db.dao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.AppDb;

public final class MangaDaoFactory implements Factory<MangaDao> {
    private final DatabaseModule module;
    private final Provider<AppDb> dbProvider;

    public MangaDaoFactory(DatabaseModule module, Provider<AppDb> dbProvider) {
        this.module = module;
        this.dbProvider = dbProvider;
    }

    @Override
    public MangaDao get() {
        MangaDao dao = module.provideMangaRepository(dbProvider.get());
        // Any null result from the module stops here with a NullPointerException.
        Preconditions.checkNotNull(dao, "Cannot return null from a non-@Nullable @Provides method");
        return dao;
    }

    public static Factory<MangaDao> create(DatabaseModule module, Provider<AppDb> dbProvider) {
        return new MangaDaoFactory(module, dbProvider);
    }
}
