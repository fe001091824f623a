/*
 * Implements AppDb on Room with a version 1 schema of four tables. createOpenHelper wraps a
 * delegate in RoomOpenHelper. That delegate creates the tables in a new file, drops them on a
 * destructive migration, and checks an existing file's columns and indices against what the code
 * expects. The configured factory then turns it into the real SQLite helper. The invalidation
 * tracker watches the same four tables so observers learn of writes. Each DAO getter builds its
 * DAO once per database object and shares it after that, and clearAllTables empties every table in
 * one transaction.
 */
package obvelor.com.mangaauto.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import obvelor.com.mangaauto.data.db.dao.ChapterDao;
import obvelor.com.mangaauto.data.db.dao.ChapterDao_Impl;
import obvelor.com.mangaauto.data.db.dao.ImageDao;
import obvelor.com.mangaauto.data.db.dao.ImageDao_Impl;
import obvelor.com.mangaauto.data.db.dao.MangaDao;
import obvelor.com.mangaauto.data.db.dao.MangaDao_Impl;

public final class AppDb_Impl extends AppDb {
  /**
   * Cached DAO instances that start null and are set once by their getters. They are volatile so a
   * thread reading a non-null value outside the lock also sees a fully built object.
   */
  private volatile MangaDao _mangaDao;

  private volatile ChapterDao _chapterDao;

  private volatile ImageDao _imageDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // This schema has no FTS shadow tables and no views, so both maps are empty; the tracker
    // reports changes to the four named tables only.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "manga_table","htmanga_table","htchap_table","htimage_table");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. RoomOpenHelper compares it with the file's version to choose
    // between create, migrate or a plain open, and calls back into this delegate for each step.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every manga_table column is NOT NULL, so inserting a row with any null text field fails.
        // AUTOINCREMENT stops ids from being reused: after rows 1 to 5 are deleted, the next
        // insert still gets 6.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `manga_table` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_sever` TEXT NOT NULL, `language` TEXT NOT NULL, `title` TEXT NOT NULL, `link1` TEXT NOT NULL, `link2` TEXT NOT NULL, `link3` TEXT NOT NULL, `cover` TEXT NOT NULL, `top` TEXT NOT NULL, `author` TEXT NOT NULL, `type` TEXT NOT NULL, `description` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `htmanga_table` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Title` TEXT, `Url` TEXT, `ImageUrl` TEXT, `Time` TEXT, `Rate` REAL NOT NULL, `Vote` TEXT, `Info1` TEXT, `Info2` TEXT, `Info3` TEXT, `Details` TEXT NOT NULL, `Genres` TEXT, `Summary` TEXT, `IsFavorite` INTEGER NOT NULL, `IsRecent` INTEGER NOT NULL, `ChapReading` INTEGER NOT NULL, `ServerReading` INTEGER NOT NULL)");
        // Url is nullable and SQLite lets a UNIQUE index hold several NULLs, so uniqueness applies
        // only among non-null Urls. A second row with the same non-null Url breaks the constraint.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `Url_index` ON `htmanga_table` (`Url`)");
        // Group is backquoted because GROUP is an SQL keyword, and any hand-written query on this
        // column needs the quotes too.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `htchap_table` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Title` TEXT NOT NULL, `Url` TEXT NOT NULL, `ImageUrl` TEXT, `IdManga` INTEGER NOT NULL, `Time` TEXT NOT NULL, `Group` INTEGER NOT NULL, `IndexOfGroup` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `htimage_table` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Url` TEXT NOT NULL, `IdManga` INTEGER NOT NULL, `IdChap` INTEGER NOT NULL, `OffUrl` TEXT NOT NULL, `status` INTEGER NOT NULL, `progress` INTEGER NOT NULL)");
        // Single row at id 42 holding the schema hash. INSERT OR REPLACE overwrites an existing
        // row, and the value equals the first hash passed to RoomOpenHelper, which checks it when
        // the file is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '80ec4d30039e7d9374b843d405ea275d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on a destructive migration, so all data in these four tables is lost before the
        // callbacks are told.
        _db.execSQL("DROP TABLE IF EXISTS `manga_table`");
        _db.execSQL("DROP TABLE IF EXISTS `htmanga_table`");
        _db.execSQL("DROP TABLE IF EXISTS `htchap_table`");
        _db.execSQL("DROP TABLE IF EXISTS `htimage_table`");
        // The null check covers the case where no callback list was set; the same guard appears in
        // each hook.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // These callbacks run after createAllTables has built the tables for a new file, so they
        // can already write rows.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the tracker is set up before the callbacks run, so a callback
        // that queries or observes tables works on a ready instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears Room's FTS sync triggers before a migration touches tables; this schema itself
        // declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table is checked in turn: build the expected TableInfo, read the real one with
        // TableInfo.read and compare them. The first mismatch returns a failed result, and later
        // tables are not checked. In each Column, the third argument is NOT NULL and the fourth is
        // the position in the primary key, so Id has 1 and every other column has 0.
        final HashMap<String, TableInfo.Column> _columnsManga = new HashMap<String, TableInfo.Column>(12);
        _columnsManga.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, 1));
        _columnsManga.put("id_sever", new TableInfo.Column("id_sever", "TEXT", true, 0, null, 1));
        _columnsManga.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, 1));
        _columnsManga.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsManga.put("link1", new TableInfo.Column("link1", "TEXT", true, 0, null, 1));
        _columnsManga.put("link2", new TableInfo.Column("link2", "TEXT", true, 0, null, 1));
        _columnsManga.put("link3", new TableInfo.Column("link3", "TEXT", true, 0, null, 1));
        _columnsManga.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, 1));
        _columnsManga.put("top", new TableInfo.Column("top", "TEXT", true, 0, null, 1));
        _columnsManga.put("author", new TableInfo.Column("author", "TEXT", true, 0, null, 1));
        _columnsManga.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsManga.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysManga = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesManga = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoManga = new TableInfo("manga_table", _columnsManga, _foreignKeysManga, _indicesManga);
        final TableInfo _existingManga = TableInfo.read(_db, "manga_table");
        if (!_infoManga.equals(_existingManga)) {
          // A false result makes RoomOpenHelper reject the file; the message prints the Expected
          // and Found shapes side by side so the differing column or index can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "manga_table(obvelor.com.mangaauto.data.db.entity.Manga).\n"
                  + " Expected:\n" + _infoManga + "\n"
                  + " Found:\n" + _existingManga);
        }
        // Nullability must mirror the CREATE statement. Title, Url and the other text fields may
        // be null, while Rate, Details and the four INTEGER fields may not. A file where Details
        // allows null, for example, fails the comparison.
        final HashMap<String, TableInfo.Column> _columnsHtmangaTable = new HashMap<String, TableInfo.Column>(17);
        _columnsHtmangaTable.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, 1));
        _columnsHtmangaTable.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, 1));
        _columnsHtmangaTable.put("Url", new TableInfo.Column("Url", "TEXT", false, 0, null, 1));
        _columnsHtmangaTable.put("ImageUrl", new TableInfo.Column("ImageUrl", "TEXT", false, 0, null, 1));
        _columnsHtmangaTable.put("Time", new TableInfo.Column("Time", "TEXT", false, 0, null, 1));
        _columnsHtmangaTable.put("Rate", new TableInfo.Column("Rate", "REAL", true, 0, null, 1));
        _columnsHtmangaTable.put("Vote", new TableInfo.Column("Vote", "TEXT", false, 0, null, 1));
        _columnsHtmangaTable.put("Info1", new TableInfo.Column("Info1", "TEXT", false, 0, null, 1));
        _columnsHtmangaTable.put("Info2", new TableInfo.Column("Info2", "TEXT", false, 0, null, 1));
        _columnsHtmangaTable.put("Info3", new TableInfo.Column("Info3", "TEXT", false, 0, null, 1));
        _columnsHtmangaTable.put("Details", new TableInfo.Column("Details", "TEXT", true, 0, null, 1));
        _columnsHtmangaTable.put("Genres", new TableInfo.Column("Genres", "TEXT", false, 0, null, 1));
        _columnsHtmangaTable.put("Summary", new TableInfo.Column("Summary", "TEXT", false, 0, null, 1));
        _columnsHtmangaTable.put("IsFavorite", new TableInfo.Column("IsFavorite", "INTEGER", true, 0, null, 1));
        _columnsHtmangaTable.put("IsRecent", new TableInfo.Column("IsRecent", "INTEGER", true, 0, null, 1));
        _columnsHtmangaTable.put("ChapReading", new TableInfo.Column("ChapReading", "INTEGER", true, 0, null, 1));
        _columnsHtmangaTable.put("ServerReading", new TableInfo.Column("ServerReading", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHtmangaTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHtmangaTable = new HashSet<TableInfo.Index>(1);
        // The index is part of the comparison, so a file whose htmanga_table lacks Url_index, or
        // has it without UNIQUE, fails validation.
        _indicesHtmangaTable.add(new TableInfo.Index("Url_index", true, Arrays.asList("Url")));
        final TableInfo _infoHtmangaTable = new TableInfo("htmanga_table", _columnsHtmangaTable, _foreignKeysHtmangaTable, _indicesHtmangaTable);
        final TableInfo _existingHtmangaTable = TableInfo.read(_db, "htmanga_table");
        if (!_infoHtmangaTable.equals(_existingHtmangaTable)) {
          return new RoomOpenHelper.ValidationResult(false, "htmanga_table(obvelor.com.mangaauto.data.db.entity.HTManga).\n"
                  + " Expected:\n" + _infoHtmangaTable + "\n"
                  + " Found:\n" + _existingHtmangaTable);
        }
        // IdManga is a plain integer and the foreign-key set is empty, so the database itself does
        // not stop a chapter from pointing at a manga row that does not exist.
        final HashMap<String, TableInfo.Column> _columnsHtchapTable = new HashMap<String, TableInfo.Column>(10);
        _columnsHtchapTable.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, 1));
        _columnsHtchapTable.put("Title", new TableInfo.Column("Title", "TEXT", true, 0, null, 1));
        _columnsHtchapTable.put("Url", new TableInfo.Column("Url", "TEXT", true, 0, null, 1));
        _columnsHtchapTable.put("ImageUrl", new TableInfo.Column("ImageUrl", "TEXT", false, 0, null, 1));
        _columnsHtchapTable.put("IdManga", new TableInfo.Column("IdManga", "INTEGER", true, 0, null, 1));
        _columnsHtchapTable.put("Time", new TableInfo.Column("Time", "TEXT", true, 0, null, 1));
        _columnsHtchapTable.put("Group", new TableInfo.Column("Group", "INTEGER", true, 0, null, 1));
        _columnsHtchapTable.put("IndexOfGroup", new TableInfo.Column("IndexOfGroup", "INTEGER", true, 0, null, 1));
        _columnsHtchapTable.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, 1));
        _columnsHtchapTable.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHtchapTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHtchapTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHtchapTable = new TableInfo("htchap_table", _columnsHtchapTable, _foreignKeysHtchapTable, _indicesHtchapTable);
        final TableInfo _existingHtchapTable = TableInfo.read(_db, "htchap_table");
        if (!_infoHtchapTable.equals(_existingHtchapTable)) {
          return new RoomOpenHelper.ValidationResult(false, "htchap_table(obvelor.com.mangaauto.data.db.entity.HTChap).\n"
                  + " Expected:\n" + _infoHtchapTable + "\n"
                  + " Found:\n" + _existingHtchapTable);
        }
        // IdManga and IdChap likewise carry no declared foreign keys or indices, so the expected
        // index set stays empty and the file must have none either.
        final HashMap<String, TableInfo.Column> _columnsHtimageTable = new HashMap<String, TableInfo.Column>(7);
        _columnsHtimageTable.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, 1));
        _columnsHtimageTable.put("Url", new TableInfo.Column("Url", "TEXT", true, 0, null, 1));
        _columnsHtimageTable.put("IdManga", new TableInfo.Column("IdManga", "INTEGER", true, 0, null, 1));
        _columnsHtimageTable.put("IdChap", new TableInfo.Column("IdChap", "INTEGER", true, 0, null, 1));
        _columnsHtimageTable.put("OffUrl", new TableInfo.Column("OffUrl", "TEXT", true, 0, null, 1));
        _columnsHtimageTable.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsHtimageTable.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHtimageTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHtimageTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHtimageTable = new TableInfo("htimage_table", _columnsHtimageTable, _foreignKeysHtimageTable, _indicesHtimageTable);
        final TableInfo _existingHtimageTable = TableInfo.read(_db, "htimage_table");
        if (!_infoHtimageTable.equals(_existingHtimageTable)) {
          return new RoomOpenHelper.ValidationResult(false, "htimage_table(obvelor.com.mangaauto.data.db.entity.HTImage).\n"
                  + " Expected:\n" + _infoHtimageTable + "\n"
                  + " Found:\n" + _existingHtimageTable);
        }
        // Reached only when all four tables match their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "80ec4d30039e7d9374b843d405ea275d", "6413e590ba4596dc8f5610adc6aa7fe3");
    // The two strings after the delegate are the identity and legacy hashes RoomOpenHelper checks
    // against room_master_table. The helper takes the name from the Room configuration, and a null
    // name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory makes the actual SQLite helper; its callback is the RoomOpenHelper, which runs
    // the delegate methods above when the file is opened.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless Room was set to allow it, because the deletes, checkpoint
    // and VACUUM can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four DELETEs share one transaction. If any of them throws, setTransactionSuccessful is
      // skipped and endTransaction rolls all of them back. DELETE does not reset AUTOINCREMENT
      // counters, so new ids continue after the old maximum.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `manga_table`");
      _db.execSQL("DELETE FROM `htmanga_table`");
      _db.execSQL("DELETE FROM `htchap_table`");
      _db.execSQL("DELETE FROM `htimage_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM sit in finally, so they run even after a failed clear. The
      // checkpoint copies WAL pages into the main file, and the cursor is closed at once because
      // only that side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when clearAllTables ran
      // inside an outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MangaDao mangaDao() {
    // Double-checked locking: the unlocked read serves the common case. The second check inside
    // synchronized(this) stops two threads that both saw null from building two MangaDao_Impl
    // objects.
    if (_mangaDao != null) {
      return _mangaDao;
    } else {
      synchronized(this) {
        if(_mangaDao == null) {
          _mangaDao = new MangaDao_Impl(this);
        }
        return _mangaDao;
      }
    }
  }

  @Override
  public ChapterDao chapterDao() {
    // Same once-only pattern as mangaDao, locking on this database object, so each getter hands
    // out a single shared DAO.
    if (_chapterDao != null) {
      return _chapterDao;
    } else {
      synchronized(this) {
        if(_chapterDao == null) {
          _chapterDao = new ChapterDao_Impl(this);
        }
        return _chapterDao;
      }
    }
  }

  @Override
  public ImageDao imageDao() {
    // Same pattern again; all three getters lock on this, so building one DAO briefly blocks the
    // first-time creation of the others.
    if (_imageDao != null) {
      return _imageDao;
    } else {
      synchronized(this) {
        if(_imageDao == null) {
          _imageDao = new ImageDao_Impl(this);
        }
        return _imageDao;
      }
    }
  }
}
