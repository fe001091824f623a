/*
 * Turns an AppDb into a ChapterDao for Dagger. Each get first asks dbProvider for the database,
 * then passes it to DatabaseModule.provideChapterRepository.
 */
package obvelor.com.mangaauto.data.db.dao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.AppDb;

public final class ChapterDaoFactory implements Factory<ChapterDao> {
    private final DatabaseModule module;
    private final Provider<AppDb> dbProvider;

    public ChapterDaoFactory(DatabaseModule module, Provider<AppDb> dbProvider) {
        this.module = module;
        this.dbProvider = dbProvider;
    }

    @Override
    public ChapterDao get() {
        ChapterDao dao = module.provideChapterRepository(dbProvider.get());
        // Throws NullPointerException with this message if the module returned null.
        Preconditions.checkNotNull(dao, "Cannot return null from a non-@Nullable @Provides method");
        return dao;
    }

    public static Factory<ChapterDao> create(DatabaseModule module, Provider<AppDb> dbProvider) {
        return new ChapterDaoFactory(module, dbProvider);
    }
}
