/*
 * Maps HTChap objects to rows of htchap_table and back. Writes run synchronously on the calling
 * thread, each inside its own transaction. Reads return Flowables: the get* methods emit one
 * snapshot when subscribed, while observeChaptersByMangaId and getDownloadedMangaIds query again
 * whenever the table changes. bindChapter and both insert strings share one column order, so a new
 * column must be added to all three and to queryChapters.
 */
package obvelor.com.mangaauto.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;
import obvelor.com.mangaauto.data.db.entity.HTChap;

/**
 * Reads and writes htchap_table for AppDb_Impl. insertChapter replaces a row with the same Id and
 * gives the row's id.
 */
public final class ChapterDao_Impl implements ChapterDao {
  private final RoomDatabase __db;

  /**
   * On a clash with an existing Id the statement aborts and throws.
   */
  private final EntityInsertionAdapter<HTChap> __insertionAdapterOfHTChap;

  /**
   * On a clash with an existing Id, SQLite deletes the old row and writes the new one.
   */
  private final EntityInsertionAdapter<HTChap> __replaceAdapterOfHTChap;

  /**
   * Rows are matched by Id alone; the other fields play no part in a delete.
   */
  private final EntityDeletionOrUpdateAdapter<HTChap> __deletionAdapterOfHTChap;

  public ChapterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHTChap = new EntityInsertionAdapter<HTChap>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an Id of 0 into NULL, so SQLite assigns a fresh rowid; any other Id
        // is stored as given. For example, Id 0 might become row 57, while Id 12 writes row 12.
        return "INSERT OR ABORT INTO `htchap_table` (`Id`,`Title`,`Url`,`ImageUrl`,`IdManga`,`Time`,`Group`,`IndexOfGroup`,`isRead`,`isDownloaded`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HTChap value) {
        bindChapter(stmt, value);
      }
    };
    this.__replaceAdapterOfHTChap = new EntityInsertionAdapter<HTChap>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `htchap_table` (`Id`,`Title`,`Url`,`ImageUrl`,`IdManga`,`Time`,`Group`,`IndexOfGroup`,`isRead`,`isDownloaded`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HTChap value) {
        bindChapter(stmt, value);
      }
    };
    this.__deletionAdapterOfHTChap = new EntityDeletionOrUpdateAdapter<HTChap>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `htchap_table` WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HTChap value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  /**
   * Fills the ten placeholders in the column order of both insert strings.
   */
  private static void bindChapter(SupportSQLiteStatement stmt, HTChap value) {
    stmt.bindLong(1, value.getId());
    stmt.bindString(2, value.getTitle());
    stmt.bindString(3, value.getUrl());
    // ImageUrl is the only column here that may be NULL; Title, Url and Time go through
    // bindString, which throws on null.
    if (value.getImageUrl() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getImageUrl());
    }
    stmt.bindLong(5, value.getIdManga());
    stmt.bindString(6, value.getTime());
    stmt.bindLong(7, value.getGroup());
    stmt.bindLong(8, value.getIndexOfGroup());
    // Booleans are stored as 1 or 0, and queryChapters turns them back with != 0.
    stmt.bindLong(9, value.isRead() ? 1 : 0);
    stmt.bindLong(10, value.getDownloaded() ? 1 : 0);
  }

  @Override
  public List<Long> insertChapters(final List<HTChap> chapters) {
    // Room throws here if a suspending transaction is open, since this blocking call cannot join
    // it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole batch shares one transaction. If any row aborts, the exception skips
      // setTransactionSuccessful and endTransaction rolls back every row. The ids come back in
      // input order.
      List<Long> _result = __insertionAdapterOfHTChap.insertAndReturnIdsList(chapters);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int insertChapter(final HTChap chapter) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Unlike insertChapters, an existing Id is overwritten instead of failing; the result is
      // that row's id, cast to int.
      int _result = (int) __replaceAdapterOfHTChap.insertAndReturnId(chapter);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteChapters(final List<HTChap> chapters) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A chapter whose Id has no row is skipped without an error.
      __deletionAdapterOfHTChap.handleMultiple(chapters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<HTChap>> getChaptersByMangaId(final long id) {
    // Queries on the subscribing thread at subscription time and emits one list; each new
    // subscription queries again.
    return Flowable.fromCallable(() -> queryChapters(byManga(id)));
  }

  @Override
  public Flowable<List<HTChap>> observeChaptersByMangaId(final long mangaId) {
    // Room runs the query again and emits a new list after every change to htchap_table made
    // through this database; the stream does not complete on its own.
    return RxRoom.createFlowable(__db, new String[]{"htchap_table"}, () -> queryChapters(byManga(mangaId)));
  }

  @Override
  public Flowable<List<Long>> getAllChapterIds() {
    // No ORDER BY, so the order of the ids is not fixed.
    return Flowable.fromCallable(() -> queryLongs(RoomSQLiteQuery.acquire("SELECT Id FROM htchap_table", 0)));
  }

  @Override
  public Flowable<List<Long>> getDownloadedMangaIds() {
    // DISTINCT lists each manga once: a manga with five downloaded chapters yields one id, not
    // five.
    return RxRoom.createFlowable(__db, new String[]{"htchap_table"},
        () -> queryLongs(RoomSQLiteQuery.acquire("SELECT DISTINCT IdManga FROM htchap_table WHERE isDownloaded = 1", 0)));
  }

  /**
   * The statement comes from Room's shared pool and must be released; the query helpers do this in
   * their finally blocks.
   */
  private static RoomSQLiteQuery byManga(long mangaId) {
    RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM htchap_table WHERE IdManga = ?", 1);
    _statement.bindLong(1, mangaId);
    return _statement;
  }

  private List<Long> queryLongs(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // An empty result gives an empty list, never null.
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getLong(0));
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released on every path, including when reading
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  private List<HTChap> queryChapters(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<HTChap> _result = new ArrayList<HTChap>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HTChap _item = new HTChap();
        // Columns are looked up by name for every row; a missing column throws
        // IllegalArgumentException.
        _item.setId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "Id")));
        _item.setTitle(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "Title")));
        _item.setUrl(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "Url")));
        // A NULL ImageUrl comes back as null, matching what bindChapter writes.
        _item.setImageUrl(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "ImageUrl")));
        _item.setIdManga(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "IdManga")));
        _item.setTime(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "Time")));
        _item.setGroup(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "Group")));
        _item.setIndexOfGroup(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "IndexOfGroup")));
        _item.setRead(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isRead")) != 0);
        _item.setDownloaded(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded")) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
