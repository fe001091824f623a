/*
 * Maps HTImage objects to rows of htimage_table. deleteImages and updateImages run at once on the
 * caller's thread, each in one transaction. Reads return Flowables, either a single snapshot or a
 * stream that follows changes to the table. bindImage fills the seven columns shared by the insert
 * and update statements, and the update then binds the Id once more for its WHERE clause.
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
import obvelor.com.mangaauto.data.db.entity.HTImage;

/**
 * Reads and writes htimage_table for AppDb_Impl. insertImages runs its insert on subscription.
 */
public final class ImageDao_Impl implements ImageDao {
  private final RoomDatabase __db;

  /**
   * On a clash with an existing Id, the insert aborts and throws.
   */
  private final EntityInsertionAdapter<HTImage> __insertionAdapterOfHTImage;

  private final EntityDeletionOrUpdateAdapter<HTImage> __deletionAdapterOfHTImage;

  /**
   * Rows are matched by their Id; an image whose Id matches no row changes nothing and raises no
   * error.
   */
  private final EntityDeletionOrUpdateAdapter<HTImage> __updateAdapterOfHTImage;

  public ImageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHTImage = new EntityInsertionAdapter<HTImage>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an Id of 0 into NULL, so SQLite assigns a new rowid; a nonzero Id is
        // stored as given.
        return "INSERT OR ABORT INTO `htimage_table` (`Id`,`Url`,`IdManga`,`IdChap`,`OffUrl`,`status`,`progress`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HTImage value) {
        bindImage(stmt, value);
      }
    };
    this.__deletionAdapterOfHTImage = new EntityDeletionOrUpdateAdapter<HTImage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `htimage_table` WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HTImage value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfHTImage = new EntityDeletionOrUpdateAdapter<HTImage>(__db) {
      @Override
      public String createQuery() {
        // The first Id and the WHERE Id come from the same object, so a row keeps its Id while
        // every other column is overwritten.
        return "UPDATE OR ABORT `htimage_table` SET `Id` = ?,`Url` = ?,`IdManga` = ?,`IdChap` = ?,`OffUrl` = ?,`status` = ?,`progress` = ? WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HTImage value) {
        bindImage(stmt, value);
        // Position 8 is the WHERE clause's Id; positions 1 to 7 are filled by bindImage.
        stmt.bindLong(8, value.getId());
      }
    };
  }

  /**
   * OffUrl is never bound as NULL: a null value is stored as an empty string, and reads return
   * that string instead of null. Url goes through bindString, which throws on null.
   */
  private static void bindImage(SupportSQLiteStatement stmt, HTImage value) {
    stmt.bindLong(1, value.getId());
    stmt.bindString(2, value.getUrl());
    stmt.bindLong(3, value.getIdManga());
    stmt.bindLong(4, value.getIdChap());
    stmt.bindString(5, value.getOffUrl() == null ? "" : value.getOffUrl());
    stmt.bindLong(6, value.getStatus());
    stmt.bindLong(7, value.getProgress());
  }

  @Override
  public Flowable<List<Long>> insertImages(final List<HTImage> images) {
    // Every subscription runs the insert again, so subscribing twice writes each image twice; with
    // nonzero Ids the second attempt aborts.
    return Flowable.fromCallable(() -> {
      __db.assertNotSuspendingTransaction();
      __db.beginTransaction();
      try {
        // The whole list shares one transaction; an abort rolls back every row and reaches the
        // subscriber through onError.
        List<Long> _result = __insertionAdapterOfHTImage.insertAndReturnIdsList(images);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    });
  }

  @Override
  public void deleteImages(final List<HTImage> images) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfHTImage.handleMultiple(images);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateImages(final List<HTImage> images) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows are updated in one transaction and are committed together or not at all.
      __updateAdapterOfHTImage.handleMultiple(images);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<HTImage>> getImagesByChapterId(final long id) {
    // Queries once per subscription, on the subscribing thread.
    return Flowable.fromCallable(() -> queryImages(byChapter(id)));
  }

  @Override
  public Flowable<List<HTImage>> observeImagesByChapterId(final long id) {
    // Emits a new list after every change to htimage_table made through this database.
    return RxRoom.createFlowable(__db, new String[]{"htimage_table"}, () -> queryImages(byChapter(id)));
  }

  /**
   * The statement comes from Room's pool; queryImages releases it when it is done.
   */
  private static RoomSQLiteQuery byChapter(long chapterId) {
    RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM htimage_table WHERE IdChap = ?", 1);
    _statement.bindLong(1, chapterId);
    return _statement;
  }

  /**
   * The cursor is closed and the statement released even when reading throws; an empty result
   * gives an empty list.
   */
  private List<HTImage> queryImages(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<HTImage> _result = new ArrayList<HTImage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HTImage _item = new HTImage();
        // Columns are looked up by name, and a missing column throws IllegalArgumentException.
        _item.setId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "Id")));
        _item.setUrl(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "Url")));
        _item.setIdManga(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "IdManga")));
        _item.setIdChap(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "IdChap")));
        _item.setOffUrl(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "OffUrl")));
        // status and progress are read as ints, though bindImage writes them with bindLong.
        _item.setStatus(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "status")));
        _item.setProgress(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "progress")));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
