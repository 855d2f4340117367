/*
 * Stores and reads Event rows in a Room database: insert-or-replace, update, delete by entity or
 * by id, and a full listing ordered by createDate, newest first. The constructor builds three
 * entity adapters and one shared delete statement, all bound to the same RoomDatabase. Each write
 * method runs its statement inside a transaction that commits only if the statement returns
 * without throwing. On the way in and out, values pass through DateConverter: location is stored
 * as text through fromJsonNode and toJsonNode, and the four Date fields are stored as Long
 * timestamps. The column order in the INSERT, UPDATE and SELECT mapping must stay aligned with the
 * bind positions.
 */
package com.taldadex.hamro.data.model;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.taldadex.hamro.utils.DateConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EventsDao_Impl implements EventsDao {
  /**
   * Database shared by every adapter and statement below; all transactions in this class begin and
   * end on it.
   */
  private final RoomDatabase __db;

  /**
   * Binds all 22 Event columns for insertEvent; its SQL replaces a conflicting row instead of
   * failing.
   */
  private final EntityInsertionAdapter<Event> __insertionAdapterOfEvent;

  /**
   * Deletes by eventId alone, so the other fields of the passed Event do not affect which row is
   * removed.
   */
  private final EntityDeletionOrUpdateAdapter<Event> __deletionAdapterOfEvent;

  private final EntityDeletionOrUpdateAdapter<Event> __updateAdapterOfEvent;

  /**
   * One compiled DELETE reused across calls to delete(int); each call must acquire it and release
   * it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public EventsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEvent = new EntityInsertionAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // The 22 placeholders follow the column list in order, so bind position n below must fill
        // the nth column; inserting a column means renumbering every later bind and the UPDATE
        // positions too.
        return "INSERT OR REPLACE INTO `Event` (`eventName`,`location`,`organizedBy`,`eventStartDate`,`eventEndDate`,`eventStartTime`,`eventEndTime`,`numberOfAttendees`,`eventComments`,`eventId`,`repeatable`,`times`,`frequency`,`limitAttendee`,`isPrivate`,`eventDesc`,`eventAvatar`,`eventCanceled`,`avatarCaption`,`userId`,`joint`,`createDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        // Each nullable getter is checked first so SQL NULL is bound instead of passing null to
        // bindString or unboxing a null into bindLong.
        if (value.getEventName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEventName());
        }
        // Location is turned into a string by DateConverter.fromJsonNode before binding; a null
        // result is stored as NULL, and getAllEventMessages reverses this with toJsonNode.
        final String _tmp = DateConverter.fromJsonNode(value.getLocation());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getOrganizedBy() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrganizedBy());
        }
        // Dates are bound as Long timestamps from DateConverter.dateToTimestamp and read back with
        // toDate, so the column holds a number, not formatted text.
        final Long _tmp_1 = DateConverter.dateToTimestamp(value.getEventStartDate());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.dateToTimestamp(value.getEventEndDate());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_2);
        }
        if (value.getEventStartTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEventStartTime());
        }
        if (value.getEventEndTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEventEndTime());
        }
        if (value.getNumberOfAttendees() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getNumberOfAttendees());
        }
        if (value.getEventComments() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getEventComments());
        }
        // eventId is written as an ordinary column at position 10, and a null id binds NULL.
        if (value.getEventId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getEventId());
        }
        if (value.getRepeatable() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRepeatable());
        }
        if (value.getTimes() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getTimes());
        }
        if (value.getFrequency() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getFrequency());
        }
        if (value.getLimitAttendee() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getLimitAttendee());
        }
        if (value.getIsPrivate() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getIsPrivate());
        }
        if (value.getEventDesc() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getEventDesc());
        }
        if (value.getEventAvatar() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getEventAvatar());
        }
        // eventCanceled is a Date like the start and end dates and goes through the same timestamp
        // conversion.
        final Long _tmp_3 = DateConverter.dateToTimestamp(value.getEventCanceled());
        if (_tmp_3 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, _tmp_3);
        }
        if (value.getAvatarCaption() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getAvatarCaption());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getUserId());
        }
        if (value.getJoint() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getJoint());
        }
        final Long _tmp_4 = DateConverter.dateToTimestamp(value.getCreateDate());
        if (_tmp_4 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, _tmp_4);
        }
      }
    };
    this.__deletionAdapterOfEvent = new EntityDeletionOrUpdateAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // A null eventId binds NULL, and in SQL `eventId = NULL` matches no row, so such an Event
        // deletes nothing.
        return "DELETE FROM `Event` WHERE `eventId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        if (value.getEventId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getEventId());
        }
      }
    };
    this.__updateAdapterOfEvent = new EntityDeletionOrUpdateAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint conflict throw and undo this statement; positions 1
        // to 22 are the SET values and position 23 is the WHERE key.
        return "UPDATE OR ABORT `Event` SET `eventName` = ?,`location` = ?,`organizedBy` = ?,`eventStartDate` = ?,`eventEndDate` = ?,`eventStartTime` = ?,`eventEndTime` = ?,`numberOfAttendees` = ?,`eventComments` = ?,`eventId` = ?,`repeatable` = ?,`times` = ?,`frequency` = ?,`limitAttendee` = ?,`isPrivate` = ?,`eventDesc` = ?,`eventAvatar` = ?,`eventCanceled` = ?,`avatarCaption` = ?,`userId` = ?,`joint` = ?,`createDate` = ? WHERE `eventId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        if (value.getEventName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEventName());
        }
        final String _tmp = DateConverter.fromJsonNode(value.getLocation());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getOrganizedBy() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrganizedBy());
        }
        final Long _tmp_1 = DateConverter.dateToTimestamp(value.getEventStartDate());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.dateToTimestamp(value.getEventEndDate());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_2);
        }
        if (value.getEventStartTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEventStartTime());
        }
        if (value.getEventEndTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEventEndTime());
        }
        if (value.getNumberOfAttendees() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getNumberOfAttendees());
        }
        if (value.getEventComments() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getEventComments());
        }
        if (value.getEventId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getEventId());
        }
        if (value.getRepeatable() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRepeatable());
        }
        if (value.getTimes() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getTimes());
        }
        if (value.getFrequency() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getFrequency());
        }
        if (value.getLimitAttendee() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getLimitAttendee());
        }
        if (value.getIsPrivate() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getIsPrivate());
        }
        if (value.getEventDesc() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getEventDesc());
        }
        if (value.getEventAvatar() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getEventAvatar());
        }
        final Long _tmp_3 = DateConverter.dateToTimestamp(value.getEventCanceled());
        if (_tmp_3 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, _tmp_3);
        }
        if (value.getAvatarCaption() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getAvatarCaption());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getUserId());
        }
        if (value.getJoint() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getJoint());
        }
        final Long _tmp_4 = DateConverter.dateToTimestamp(value.getCreateDate());
        if (_tmp_4 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, _tmp_4);
        }
        // Position 23 repeats the eventId bound at 10, so the row is found by its current id and
        // its id is rewritten to the same value; an Event whose id is absent from the table
        // updates nothing.
        if (value.getEventId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.getEventId());
        }
      }
    };
    // Same SQL as the deletion adapter, but driven by a plain int id instead of an Event.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from Event where eventId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertEvent(final Event event) {
    // Room check that throws if this blocking call is made from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id reported for the inserted or replacing row; if the insert throws, the
      // finally block ends the transaction without marking it successful, so nothing is committed.
      final long _result = __insertionAdapterOfEvent.insertAndReturnId(event);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Event event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows that handle returns is discarded, so callers cannot tell whether
      // the Event existed.
      __deletionAdapterOfEvent.handle(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateEvent(final Event event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Like delete, the number of updated rows is ignored; updating a missing event ends without
      // error.
      __updateAdapterOfEvent.handle(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose eventId equals the given int, widened to long for binding; an id that
   * matches nothing completes silently.
   */
  @Override
  public void delete(final int eventId) {
    __db.assertNotSuspendingTransaction();
    // The id is bound before the transaction starts; release runs in the finally block after
    // endTransaction so the shared statement is returned even when executeUpdateDelete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, eventId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<Event> getAllEventMessages() {
    // Sorted by createDate descending; in SQLite NULL sorts lowest, so events without a createDate
    // come last.
    final String _sql = "SELECT *  FROM EVENT ORDER BY createDate desc ";
    // Zero bind arguments because the query has no placeholders; the pooled statement is released
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the row loop; a column missing from the
      // result throws here instead of yielding wrong fields.
      final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfOrganizedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "organizedBy");
      final int _cursorIndexOfEventStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "eventStartDate");
      final int _cursorIndexOfEventEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "eventEndDate");
      final int _cursorIndexOfEventStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventStartTime");
      final int _cursorIndexOfEventEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventEndTime");
      final int _cursorIndexOfNumberOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfAttendees");
      final int _cursorIndexOfEventComments = CursorUtil.getColumnIndexOrThrow(_cursor, "eventComments");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfRepeatable = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatable");
      final int _cursorIndexOfTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "times");
      final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
      final int _cursorIndexOfLimitAttendee = CursorUtil.getColumnIndexOrThrow(_cursor, "limitAttendee");
      final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrivate");
      final int _cursorIndexOfEventDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "eventDesc");
      final int _cursorIndexOfEventAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "eventAvatar");
      final int _cursorIndexOfEventCanceled = CursorUtil.getColumnIndexOrThrow(_cursor, "eventCanceled");
      final int _cursorIndexOfAvatarCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarCaption");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfJoint = CursorUtil.getColumnIndexOrThrow(_cursor, "joint");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
      // Presized to the cursor's row count; an empty table gives an empty list, never null.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Event _item;
        // Each row becomes a new Event filled through setters, so Event must keep a no-argument
        // constructor and a setter for every column.
        _item = new Event();
        final String _tmpEventName;
        // isNull is checked before each read because getString, getInt and getLong cannot express
        // NULL; a NULL numberOfAttendees stays null instead of becoming 0.
        if (_cursor.isNull(_cursorIndexOfEventName)) {
          _tmpEventName = null;
        } else {
          _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
        }
        _item.setEventName(_tmpEventName);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLocation);
        }
        // The stored text is converted back into the location object by DateConverter.toJsonNode,
        // undoing fromJsonNode from the write path.
        _item.setLocation(DateConverter.toJsonNode(_tmp));
        final String _tmpOrganizedBy;
        if (_cursor.isNull(_cursorIndexOfOrganizedBy)) {
          _tmpOrganizedBy = null;
        } else {
          _tmpOrganizedBy = _cursor.getString(_cursorIndexOfOrganizedBy);
        }
        _item.setOrganizedBy(_tmpOrganizedBy);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEventStartDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEventStartDate);
        }
        // A NULL timestamp is passed to toDate as a null Long, which is what the write path stores
        // for a null date.
        _item.setEventStartDate(DateConverter.toDate(_tmp_1));
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfEventEndDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfEventEndDate);
        }
        _item.setEventEndDate(DateConverter.toDate(_tmp_2));
        final String _tmpEventStartTime;
        if (_cursor.isNull(_cursorIndexOfEventStartTime)) {
          _tmpEventStartTime = null;
        } else {
          _tmpEventStartTime = _cursor.getString(_cursorIndexOfEventStartTime);
        }
        _item.setEventStartTime(_tmpEventStartTime);
        final String _tmpEventEndTime;
        if (_cursor.isNull(_cursorIndexOfEventEndTime)) {
          _tmpEventEndTime = null;
        } else {
          _tmpEventEndTime = _cursor.getString(_cursorIndexOfEventEndTime);
        }
        _item.setEventEndTime(_tmpEventEndTime);
        final Integer _tmpNumberOfAttendees;
        if (_cursor.isNull(_cursorIndexOfNumberOfAttendees)) {
          _tmpNumberOfAttendees = null;
        } else {
          // Integer fields are read with getInt while eventId and userId use getLong, matching the
          // boxed type each setter takes.
          _tmpNumberOfAttendees = _cursor.getInt(_cursorIndexOfNumberOfAttendees);
        }
        _item.setNumberOfAttendees(_tmpNumberOfAttendees);
        final Integer _tmpEventComments;
        if (_cursor.isNull(_cursorIndexOfEventComments)) {
          _tmpEventComments = null;
        } else {
          _tmpEventComments = _cursor.getInt(_cursorIndexOfEventComments);
        }
        _item.setEventComments(_tmpEventComments);
        final Long _tmpEventId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          // eventId is read back as Long, though delete(int) takes an int id, so ids beyond the
          // int range cannot be deleted through that method.
          _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
        }
        _item.setEventId(_tmpEventId);
        final String _tmpRepeatable;
        if (_cursor.isNull(_cursorIndexOfRepeatable)) {
          _tmpRepeatable = null;
        } else {
          _tmpRepeatable = _cursor.getString(_cursorIndexOfRepeatable);
        }
        _item.setRepeatable(_tmpRepeatable);
        final Integer _tmpTimes;
        if (_cursor.isNull(_cursorIndexOfTimes)) {
          _tmpTimes = null;
        } else {
          _tmpTimes = _cursor.getInt(_cursorIndexOfTimes);
        }
        _item.setTimes(_tmpTimes);
        final Integer _tmpFrequency;
        if (_cursor.isNull(_cursorIndexOfFrequency)) {
          _tmpFrequency = null;
        } else {
          _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
        }
        _item.setFrequency(_tmpFrequency);
        final Integer _tmpLimitAttendee;
        if (_cursor.isNull(_cursorIndexOfLimitAttendee)) {
          _tmpLimitAttendee = null;
        } else {
          _tmpLimitAttendee = _cursor.getInt(_cursorIndexOfLimitAttendee);
        }
        _item.setLimitAttendee(_tmpLimitAttendee);
        final String _tmpIsPrivate;
        if (_cursor.isNull(_cursorIndexOfIsPrivate)) {
          _tmpIsPrivate = null;
        } else {
          _tmpIsPrivate = _cursor.getString(_cursorIndexOfIsPrivate);
        }
        _item.setIsPrivate(_tmpIsPrivate);
        final String _tmpEventDesc;
        if (_cursor.isNull(_cursorIndexOfEventDesc)) {
          _tmpEventDesc = null;
        } else {
          _tmpEventDesc = _cursor.getString(_cursorIndexOfEventDesc);
        }
        _item.setEventDesc(_tmpEventDesc);
        final String _tmpEventAvatar;
        if (_cursor.isNull(_cursorIndexOfEventAvatar)) {
          _tmpEventAvatar = null;
        } else {
          _tmpEventAvatar = _cursor.getString(_cursorIndexOfEventAvatar);
        }
        _item.setEventAvatar(_tmpEventAvatar);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfEventCanceled)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfEventCanceled);
        }
        _item.setEventCanceled(DateConverter.toDate(_tmp_3));
        final String _tmpAvatarCaption;
        if (_cursor.isNull(_cursorIndexOfAvatarCaption)) {
          _tmpAvatarCaption = null;
        } else {
          _tmpAvatarCaption = _cursor.getString(_cursorIndexOfAvatarCaption);
        }
        _item.setAvatarCaption(_tmpAvatarCaption);
        final Long _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final Integer _tmpJoint;
        if (_cursor.isNull(_cursorIndexOfJoint)) {
          _tmpJoint = null;
        } else {
          _tmpJoint = _cursor.getInt(_cursorIndexOfJoint);
        }
        _item.setJoint(_tmpJoint);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _item.setCreateDate(DateConverter.toDate(_tmp_4));
        // Rows are appended in cursor order, keeping the newest-first ordering from the query.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement happen in finally, so they also run when a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because this DAO names no converter classes; DateConverter is called
   * through its static methods.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
