/*
 * Maps HTManga objects to and from rows of htmanga_table through Room. Both write adapters built
 * in the constructor fill placeholders 1 to 17 with bindManga in the same column order, so the
 * update only adds its WHERE id. Every read builds a fresh RoomSQLiteQuery and hands it to
 * queryMangas, which turns cursor rows into HTManga objects and then releases the query. The
 * fromCallable reads run once per subscription, while the RxRoom flowables query again each time
 * Room reports a write to htmanga_table.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import obvelor.com.mangaauto.data.db.entity.HTManga;

/**
 * Reads and writes htmanga_table for AppDb_Impl. Details is stored as a JSON object string.
 */
public final class MangaDao_Impl implements MangaDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HTManga> __insertionAdapterOfHTManga;

  private final EntityDeletionOrUpdateAdapter<HTManga> __updateAdapterOfHTManga;

  public MangaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHTManga = new EntityInsertionAdapter<HTManga>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a manga with no id yet is inserted without one,
        // and insertManga returns the row id the database gives it; any other id is inserted as
        // given. Under OR ABORT a constraint violation throws instead of replacing a row.
        return "INSERT OR ABORT INTO `htmanga_table` (`Id`,`Title`,`Url`,`ImageUrl`,`Time`,`Rate`,`Vote`,`Info1`,`Info2`,`Info3`,`Details`,`Genres`,`Summary`,`IsFavorite`,`IsRecent`,`ChapReading`,`ServerReading`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HTManga value) {
        bindManga(stmt, value);
      }
    };
    this.__updateAdapterOfHTManga = new EntityDeletionOrUpdateAdapter<HTManga>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `htmanga_table` SET `Id` = ?,`Title` = ?,`Url` = ?,`ImageUrl` = ?,`Time` = ?,`Rate` = ?,`Vote` = ?,`Info1` = ?,`Info2` = ?,`Info3` = ?,`Details` = ?,`Genres` = ?,`Summary` = ?,`IsFavorite` = ?,`IsRecent` = ?,`ChapReading` = ?,`ServerReading` = ? WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HTManga value) {
        bindManga(stmt, value);
        // Placeholder 18 is the WHERE id and repeats the id bound to 1, so the row keeps its id;
        // an id that matches no row changes nothing.
        stmt.bindLong(18, value.getId());
      }
    };
  }

  /**
   * Nullable text fields are bound through here, so a null field is stored as SQL NULL.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Binds placeholders 1 to 17 in the column order of both query strings, so a column change means
   * changing both strings and this order together.
   */
  private static void bindManga(SupportSQLiteStatement stmt, HTManga value) {
    stmt.bindLong(1, value.getId());
    bindString(stmt, 2, value.getTitle());
    bindString(stmt, 3, value.getUrl());
    bindString(stmt, 4, value.getImageUrl());
    bindString(stmt, 5, value.getTime());
    stmt.bindDouble(6, value.getRate());
    bindString(stmt, 7, value.getVote());
    bindString(stmt, 8, value.getInfo1());
    bindString(stmt, 9, value.getInfo2());
    bindString(stmt, 10, value.getInfo3());
    Map<String, String> details = value.getDetails();
    // Details is always bound as text: a null map becomes "{}" and a map of "Author" to "A"
    // becomes {"Author":"A"}, so every stored row holds an object that queryMangas can parse back.
    stmt.bindString(11, new JSONObject(details == null ? new LinkedHashMap<String, String>() : details).toString());
    bindString(stmt, 12, value.getGenres());
    bindString(stmt, 13, value.getSummary());
    // Booleans are stored as 1 or 0, and queryMangas reads any nonzero value back as true.
    stmt.bindLong(14, value.getIsFavorite() ? 1 : 0);
    stmt.bindLong(15, value.getIsRecent() ? 1 : 0);
    stmt.bindLong(16, value.getChapReading());
    stmt.bindLong(17, value.getServerReading());
  }

  @Override
  public long insertManga(final HTManga manga) {
    // The insert runs in its own transaction and is committed only once setTransactionSuccessful
    // is reached, so an aborted insert leaves the table unchanged.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfHTManga.insertAndReturnId(manga);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateManga(final HTManga manga) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns how many rows the UPDATE changed: 1 for a stored id, 0 when no row has that
      // id.
      int _total = __updateAdapterOfHTManga.handle(manga);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<HTManga>> getAllMangas() {
    return Flowable.fromCallable(() -> queryMangas(RoomSQLiteQuery.acquire("SELECT * FROM htmanga_table", 0)));
  }

  @Override
  public Flowable<List<HTManga>> observeFavoriteMangas() {
    // Emits on subscription and again whenever Room sees a write to htmanga_table, so toggling
    // IsFavorite through updateManga sends a new list. The statement is acquired inside the
    // callable because queryMangas releases it after every run.
    return RxRoom.createFlowable(__db, new String[]{"htmanga_table"},
        () -> queryMangas(RoomSQLiteQuery.acquire("SELECT * FROM htmanga_table WHERE IsFavorite = 1", 0)));
  }

  @Override
  public Flowable<List<HTManga>> getFavoriteMangas() {
    return RxRoom.createFlowable(__db, new String[]{"htmanga_table"},
        () -> queryMangas(RoomSQLiteQuery.acquire("SELECT * FROM htmanga_table WHERE IsFavorite = 1", 0)));
  }

  @Override
  public Flowable<List<HTManga>> getRecentMangas() {
    return RxRoom.createFlowable(__db, new String[]{"htmanga_table"},
        () -> queryMangas(RoomSQLiteQuery.acquire("SELECT * FROM htmanga_table WHERE IsRecent = 1", 0)));
  }

  @Override
  public Maybe<HTManga> observeMangaByUrl(final String url) {
    // A null from firstOrNull makes the Maybe complete without a value, so an unknown url gives no
    // item rather than an error.
    return Maybe.fromCallable(() -> firstOrNull(queryMangas(byUrl(url))));
  }

  @Override
  public Flowable<HTManga> getMangaByUrl(final String url) {
    return Maybe.fromCallable(() -> firstOrNull(queryMangas(byUrl(url)))).toFlowable();
  }

  @Override
  public Flowable<List<HTManga>> getMangasByIds(final List<Long> ids) {
    return Flowable.fromCallable(() -> {
      StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("SELECT * FROM htmanga_table WHERE Id IN (");
      // Adds one ? per id: three ids give "IN (?,?,?)", bound to 1, 2 and 3 below; an empty list
      // gives "IN ()", which SQLite accepts and which matches no rows.
      StringUtil.appendPlaceholders(_stringBuilder, ids.size());
      _stringBuilder.append(")");
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), ids.size());
      int _argIndex = 1;
      for (Long _item : ids) {
        _statement.bindLong(_argIndex++, _item);
      }
      return queryMangas(_statement);
    });
  }

  private static RoomSQLiteQuery byUrl(String url) {
    RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM htmanga_table WHERE Url = ?", 1);
    // SQL "Url = NULL" is never true, so a null url finds no manga.
    if (url == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, url);
    }
    return _statement;
  }

  private static HTManga firstOrNull(List<HTManga> mangas) {
    // When several rows share a url, the first row the cursor returns wins.
    return mangas.isEmpty() ? null : mangas.get(0);
  }

  /**
   * Looks every column up by name. The finally block closes the cursor and releases the statement
   * even when parsing throws, so a statement passed here must not be used again. A JSONException
   * reaches the subscriber as an error through the calling callable.
   */
  private List<HTManga> queryMangas(RoomSQLiteQuery _statement) throws JSONException {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<HTManga> _result = new ArrayList<HTManga>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HTManga _item = new HTManga();
        _item.setId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "Id")));
        _item.setTitle(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "Title")));
        _item.setUrl(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "Url")));
        _item.setImageUrl(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "ImageUrl")));
        _item.setTime(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "Time")));
        _item.setRate(_cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "Rate")));
        _item.setVote(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "Vote")));
        _item.setInfo1(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "Info1")));
        _item.setInfo2(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "Info2")));
        _item.setInfo3(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "Info3")));
        // Each key of the stored object is copied into the new HTManga's own Details map, and
        // getString turns non-string values into their text.
        final JSONObject _details = new JSONObject(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "Details")));
        for (Iterator<String> _keys = _details.keys(); _keys.hasNext(); ) {
          String _key = _keys.next();
          _item.getDetails().put(_key, _details.getString(_key));
        }
        _item.setGenres(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "Genres")));
        _item.setSummary(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "Summary")));
        _item.setIsFavorite(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "IsFavorite")) != 0);
        _item.setIsRecent(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "IsRecent")) != 0);
        _item.setChapReading(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "ChapReading")));
        _item.setServerReading(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "ServerReading")));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
