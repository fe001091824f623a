/*
 * Factory functions that build the Room database file manga_auto.db and wrap it in the manga,
 * chapter and image repository implementations. They also create an AppManager over the
 * Application.
 */
package obvelor.com.mangaauto.data.db.dao

import android.app.Application
import androidx.room.Room
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.manager.AppManager

class DatabaseModule {


    fun provideAppDatabase(application: Application): AppDb {
        // Each call opens a new AppDb, so repositories share one database only if they are given
        // the same instance.
        return Room
                .databaseBuilder(application, AppDb::class.java, "manga_auto.db")
                .build()
    }

    fun provideMangaRepository(db: AppDb): MangaDao {
        return MangaRepositoryImpl(db)
    }

    fun provideChapterRepository(db: AppDb): ChapterDao {
        return ChapterRepositoryImpl(db)
    }

    fun provideAppManager(application: Application): AppManager {
        return AppManager(application)
    }

    fun provideImageRepository(db: AppDb): ImageDao {
        return ImageRepositoryImpl(db)
    }
}
