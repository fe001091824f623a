/*
 * Abstract Room database exposing one DAO each for manga, chapters and images; callers reach every
 * query through these three accessors.
 */
package obvelor.com.mangaauto.data.db;

import androidx.room.RoomDatabase;

import obvelor.com.mangaauto.data.db.dao.ChapterDao;
import obvelor.com.mangaauto.data.db.dao.ImageDao;
import obvelor.com.mangaauto.data.db.dao.MangaDao;

public abstract class AppDb extends RoomDatabase {
    public abstract MangaDao mangaDao();

    public abstract ChapterDao chapterDao();

    public abstract ImageDao imageDao();
}
