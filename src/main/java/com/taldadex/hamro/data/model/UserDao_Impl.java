/*
 * Implements UserDao against a RoomDatabase by running SQL on the User table. Writes go through
 * three statement adapters built once in the constructor, each executed inside its own
 * transaction. Reads acquire a pooled query, walk a Cursor and copy each column into a new User.
 * Null fields are bound and read as SQL NULL, and lastChange travels as a Long timestamp through
 * DateConverter in both directions. Every method first asserts that it is not inside a suspending
 * transaction.
 */
package com.taldadex.hamro.data.model;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.taldadex.hamro.utils.DateConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // The database that every adapter and query runs against; it is supplied once by the caller and
  // never replaced.
  private final RoomDatabase __db;

  // Prepares the INSERT OR ABORT statement. A constraint clash throws, which skips
  // setTransactionSuccessful in insertUser and rolls back the whole batch.
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;

  // Uses the same adapter type as deletion; only its SQL and its bindings differ.
  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // This column order fixes bind indexes 1 to 7 in bind below. Reordering one without the
        // other stores values in the wrong columns.
        return "INSERT OR ABORT INTO `User` (`avatar`,`location`,`gender`,`lastChange`,`userId`,`firstName`,`lastName`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.avatar == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.avatar);
        }
        if (value.location == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.location);
        }
        if (value.gender == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.gender);
        }
        final Long _tmp;
        // DateConverter turns lastChange into a Long, so a null date is stored as NULL rather than
        // as a number.
        _tmp = DateConverter.dateToTimestamp(value.lastChange);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        // userId is bound explicitly like any other column, so whatever the object holds, null
        // included, is what gets inserted.
        if (value.userId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.userId);
        }
        if (value.firstName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.firstName);
        }
        if (value.lastName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.lastName);
        }
      }
    };
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on userId alone, so the other fields of the passed User are ignored.
        return "DELETE FROM `User` WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // A null userId binds NULL. Because userId = NULL is never true in SQL, no row is deleted.
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.userId);
        }
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // There are eight placeholders: seven SET values, then the WHERE key. userId appears in
        // both places, so the key is rewritten to its own value.
        return "UPDATE OR ABORT `User` SET `avatar` = ?,`location` = ?,`gender` = ?,`lastChange` = ?,`userId` = ?,`firstName` = ?,`lastName` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.avatar == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.avatar);
        }
        if (value.location == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.location);
        }
        if (value.gender == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.gender);
        }
        final Long _tmp;
        _tmp = DateConverter.dateToTimestamp(value.lastChange);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.userId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.userId);
        }
        if (value.firstName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.firstName);
        }
        if (value.lastName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.lastName);
        }
        // Index 8 feeds the WHERE clause with the same userId as index 5. An update therefore
        // cannot change a row's key, and a userId that matches no row updates nothing.
        if (value.userId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.userId);
        }
      }
    };
  }

  @Override
  public void insertUser(final User... user) {
    // Fails fast when called inside a suspending transaction, before a blocking transaction is
    // opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts each passed User in order within one transaction. An empty array inserts nothing
      // and still commits.
      __insertionAdapterOfUser.insert(user);
      // Reached only when every insert succeeded; an exception skips this line, so endTransaction
      // rolls the work back.
      __db.setTransactionSuccessful();
    } finally {
      // The transaction always ends, committing only if it was marked successful, so a failure
      // never leaves it open.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is discarded, so deleting a user that is not stored
      // completes silently.
      __deletionAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUser(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An update whose userId matches no row changes nothing and raises no error, because the
      // returned count is dropped.
      __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<User> getAll() {
    // There is no ORDER BY, so the list comes back in whatever order SQLite returns the rows.
    final String _sql = "SELECT * FROM user";
    // acquire takes the SQL and its argument count, zero here. The statement comes from a shared
    // pool and must be released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, and a missing column throws. A
      // schema rename therefore fails here rather than producing silent nulls.
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfLastChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChange");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      // The list is presized to the row count. An empty table yields an empty list, never null.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final User _item;
        _item = new User();
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _item.avatar = null;
        } else {
          _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _item.location = null;
        } else {
          _item.location = _cursor.getString(_cursorIndexOfLocation);
        }
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _item.gender = null;
        } else {
          _item.gender = _cursor.getString(_cursorIndexOfGender);
        }
        final Long _tmp;
        // The timestamp is read as a Long or null, and DateConverter.toDate maps it back to a
        // Date, mirroring the write path.
        if (_cursor.isNull(_cursorIndexOfLastChange)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastChange);
        }
        _item.lastChange = DateConverter.toDate(_tmp);
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _item.firstName = null;
        } else {
          _item.firstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _item.lastName = null;
        } else {
          _item.lastName = _cursor.getString(_cursorIndexOfLastName);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the statement to the pool even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer loadUserById(final int userId) {
    final String _sql = "SELECT 1 FROM user WHERE userID = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to long for binding, so ids beyond the int range cannot be
    // looked up through this method.
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      // Returns 1 when a row exists and null when the cursor is empty; for example, an unknown id
      // 42 gives null. Only the first row is read, even if several match.
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public User findById(final int userId) {
    // LIMIT 1 keeps at most one row, so the result is a single User or null.
    final String _sql = "SELECT * FROM user WHERE userID = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfLastChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChange");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final User _result;
      // An empty cursor leaves _result null instead of throwing, so callers must check for a
      // missing user.
      if(_cursor.moveToFirst()) {
        _result = new User();
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _result.avatar = null;
        } else {
          _result.avatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _result.location = null;
        } else {
          _result.location = _cursor.getString(_cursorIndexOfLocation);
        }
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _result.gender = null;
        } else {
          _result.gender = _cursor.getString(_cursorIndexOfGender);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastChange)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastChange);
        }
        _result.lastChange = DateConverter.toDate(_tmp);
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _result.firstName = null;
        } else {
          _result.firstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _result.lastName = null;
        } else {
          _result.lastName = _cursor.getString(_cursorIndexOfLastName);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that this DAO needs no converter instances; DateConverter is called through static
  // methods.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
