/*
 * Carries out ChatsDao's reads and writes against SQLite through one RoomDatabase. The constructor
 * builds one insertion, deletion or update adapter, or one shared statement, per write. Each write
 * method binds its arguments and runs inside its own transaction, marking success just before
 * endTransaction, so an exception rolls the change back. Each read binds into a pooled
 * RoomSQLiteQuery, runs it through DBUtil.query, and closes the cursor and releases the query in
 * finally. Chat rows are rebuilt by a single cursor converter, and the reads that return one Long
 * or a list of Longs share queryLong and queryLongList. Date and Timestamp fields cross
 * DateConverter as Long values in both directions.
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

/**
 * Room DAO implementation for chats, rooms and room members, in the form room-compiler 2.6.1
 * generates. Each query is ChatsDao's SQL with its parameters bound in the order they appear.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatsDao_Impl implements ChatsDao {
  // Every adapter and shared statement is tied to this database, and each method begins and ends
  // its transaction on it.
  private final RoomDatabase __db;

  // Uses INSERT OR IGNORE, so a row that hits an existing chatPK or another constraint is skipped
  // and no error is raised. According to SupportSQLiteStatement.executeInsert, insertAndReturnId
  // then gives -1 instead of a row id.
  private final EntityInsertionAdapter<Chat> __insertionAdapterOfChat;

  // Uses INSERT OR REPLACE: SQLite deletes any row that conflicts with the new one and inserts the
  // new one in its place, so inserting a room twice overwrites it.
  private final EntityInsertionAdapter<Room> __insertionAdapterOfRoom;

  private final EntityInsertionAdapter<RoomUser> __insertionAdapterOfRoomUser;

  // Deletes match on chatPK alone, so a Chat that was never inserted (chatPK 0) deletes nothing.
  private final EntityDeletionOrUpdateAdapter<Chat> __deletionAdapterOfChat;

  private final EntityDeletionOrUpdateAdapter<Room> __updateAdapterOfRoom;

  // Each shared statement is compiled once and reused across calls. acquire and release must
  // always be paired, or the next call cannot get the cached statement back.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfUpdateChat;

  private final SharedSQLiteStatement __preparedStmtOfUpdateChatId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRoom;

  private final SharedSQLiteStatement __preparedStmtOfUpdateChatStatus;

  public ChatsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChat = new EntityInsertionAdapter<Chat>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a chatPK of 0 into NULL, so SQLite assigns the next key.
        return "INSERT OR IGNORE INTO `Chat` (`roomId`,`chatPK`,`chatId`,`senderId`,`message`,`messageDate`,`messageTime`,`createTime`,`status`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chat value) {
        if (value.roomId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.roomId);
        }
        // chatPK is a primitive, so it is never null. A Chat read back from the table keeps its
        // key, so inserting it again collides with its own row and OR IGNORE drops it.
        stmt.bindLong(2, value.chatPK);
        if (value.chatId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.chatId);
        }
        if (value.senderId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.senderId);
        }
        if (value.message == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.message);
        }
        final Long _tmp = DateConverter.dateToTimestamp(value.messageDate);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        // messageTime goes through the Timestamp overload toTimestamp, while the two Date fields
        // use dateToTimestamp. The converter reads these back with fromTimestamp and toDate, and
        // the pairs must stay matched.
        final Long _tmp_1 = DateConverter.toTimestamp(value.messageTime);
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        // A null createTime is bound as NULL. In the DESC orderings such a row sorts after every
        // dated row, and MAX(createTime) skips it.
        final Long _tmp_2 = DateConverter.dateToTimestamp(value.createTime);
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_2);
        }
        if (value.status == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.status);
        }
      }
    };
    this.__insertionAdapterOfRoom = new EntityInsertionAdapter<Room>(__db) {
      @Override
      public String createQuery() {
        // roomPk passes through nullif, so 0 lets SQLite assign the key, while a known roomPk
        // makes OR REPLACE overwrite that room's row.
        return "INSERT OR REPLACE INTO `Room` (`roomPk`,`roomId`,`user1`,`user2`,`eventId`,`createDate`,`lastChange`,`status`,`userName`,`avatar`,`scanned`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Room value) {
        bindRoom(stmt, value);
      }
    };
    this.__insertionAdapterOfRoomUser = new EntityInsertionAdapter<RoomUser>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE lets a batch go on past a pair that breaks a constraint; the conflicting pair
        // is left out and raises no error.
        return "INSERT OR IGNORE INTO `RoomUser` (`room_id`,`user_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomUser value) {
        stmt.bindLong(1, value.roomId);
        stmt.bindLong(2, value.userId);
      }
    };
    this.__deletionAdapterOfChat = new EntityDeletionOrUpdateAdapter<Chat>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Chat` WHERE `chatPK` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chat value) {
        // The only key bound here is chatPK; every other field of the passed Chat is ignored.
        stmt.bindLong(1, value.chatPK);
      }
    };
    this.__updateAdapterOfRoom = new EntityDeletionOrUpdateAdapter<Room>(__db) {
      @Override
      public String createQuery() {
        // Indices 1 to 11 set the columns and index 12 is the WHERE key.
        return "UPDATE OR ABORT `Room` SET `roomPk` = ?,`roomId` = ?,`user1` = ?,`user2` = ?,`eventId` = ?,`createDate` = ?,`lastChange` = ?,`status` = ?,`userName` = ?,`avatar` = ?,`scanned` = ? WHERE `roomPk` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Room value) {
        bindRoom(stmt, value);
        // Index 12 repeats roomPk, so the row is found by its key and the SET clause writes the
        // same key back.
        stmt.bindLong(12, value.roomPk);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches the server's chatId, not the local chatPK. A chat the server has not answered
        // yet has a NULL chatId and never matches.
        final String _query = "DELETE FROM Chat WHERE chatId =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateChat = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Chat SET status = ? WHERE chatId =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateChatId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Chat SET chatId = ? WHERE chatPK = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRoom = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Room SET scanned = ? WHERE roomId =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateChatStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery finds the newest createTime in the given room. Every Chat row whose
        // createTime equals that value gets the new status. If the room has no dated chats, MAX
        // gives NULL, IN (NULL) matches nothing, and no row changes.
        final String _query = "UPDATE Chat SET status = ? WHERE createTime in (SELECT MAX(createTime) FROM Chat WHERE roomId = ?)";
        return _query;
      }
    };
  }

  /**
   * Binds Room's 11 columns at indices 1 to 11, in the column order of the insert and the update.
   */
  private static void bindRoom(SupportSQLiteStatement stmt, Room value) {
    // Index 1 holds roomPk. In the insert nullif turns 0 into a new key, and in the update it
    // rewrites the row's own key.
    stmt.bindLong(1, value.roomPk);
    if (value.roomId == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindLong(2, value.roomId);
    }
    if (value.user1 == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindLong(3, value.user1);
    }
    if (value.user2 == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindLong(4, value.user2);
    }
    if (value.eventId == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindLong(5, value.eventId);
    }
    final Long _tmp = DateConverter.dateToTimestamp(value.createDate);
    if (_tmp == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindLong(6, _tmp);
    }
    final Long _tmp_1 = DateConverter.dateToTimestamp(value.lastChange);
    if (_tmp_1 == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindLong(7, _tmp_1);
    }
    if (value.status == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindLong(8, value.status);
    }
    if (value.userName == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.userName);
    }
    if (value.avatar == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, value.avatar);
    }
    if (value.scanned == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindLong(11, value.scanned);
    }
  }

  @Override
  public long insertChat(final Chat chat) {
    // Throws if the caller is already inside a coroutine-style suspending transaction on this
    // database. The read methods make the same check.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfChat.insertAndReturnId(chat);
      // Success is marked only after the insert returns. If it throws, endTransaction in finally
      // runs without that mark and rolls the work back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertRoom(final Room room) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfRoom.insertAndReturnId(room);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertRoomUser(final RoomUser... roomUsers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows of the varargs array go in within one transaction. An empty array inserts nothing
      // but still opens and commits a transaction.
      __insertionAdapterOfRoomUser.insert(roomUsers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Chat chat) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of deleted rows is not returned to the caller.
      __deletionAdapterOfChat.handle(chat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRoom(final Room room) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates the row whose roomPk matches. A room that is not in the table changes nothing and
      // raises no error.
      __updateAdapterOfRoom.handle(room);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final int chatId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, chatId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after endTransaction, and in finally, so it goes back to
      // the cache even if the delete throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void updateChat(final Long chatId, final Integer status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChat.acquire();
    // :status comes first in the SQL, so it takes index 1 and chatId index 2.
    int _argIndex = 1;
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, status);
    }
    // In SQL, chatId = NULL is never true, so a null chatId updates no row.
    _argIndex = 2;
    if (chatId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, chatId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateChat.release(_stmt);
    }
  }

  // The status argument is written into the Room's scanned column, and the row is matched by
  // roomId, not roomPk.
  @Override
  public void updateRoom(final Long roomId, final Integer status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRoom.acquire();
    int _argIndex = 1;
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, status);
    }
    _argIndex = 2;
    if (roomId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, roomId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRoom.release(_stmt);
    }
  }

  // Writes the server's chatId into the row found by its local chatPK, typically the value
  // insertChat returned. A null chatPK matches nothing.
  @Override
  public void updateChatId(final Long chatId, final Integer chatPK) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChatId.acquire();
    int _argIndex = 1;
    if (chatId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, chatId);
    }
    _argIndex = 2;
    if (chatPK == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, chatPK);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateChatId.release(_stmt);
    }
  }

  // Despite its name, the chatId argument is bound to the roomId parameter of the subquery, so it
  // selects a room, not a chat.
  @Override
  public void updateChatStatus(final Integer status, final Long chatId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChatStatus.acquire();
    int _argIndex = 1;
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, status);
    }
    _argIndex = 2;
    if (chatId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, chatId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateChatStatus.release(_stmt);
    }
  }

  @Override
  public List<Chat> loadAllChatsByRoom(final Long roomId, final Integer limit) {
    // Returns up to limit rows of one room, newest first. For example, 50 chats and a limit of 20
    // give the 20 newest. In SQLite a negative limit means no limit.
    final String _sql = "SELECT * FROM Chat WHERE roomId =? ORDER BY createTime DESC LIMIT 0, ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (roomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, roomId);
    }
    _argIndex = 2;
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comTaldadexHamroDataModelChat(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Chat loadLastChat() {
    // Takes the single newest chat across all rooms. An empty table gives null.
    final String _sql = "SELECT * FROM Chat ORDER BY createTime DESC LIMIT 0, 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Chat _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comTaldadexHamroDataModelChat(_cursor);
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
  public Long loadRoomById(final Long roomId) {
    // Works as an existence check: it returns the same roomId when such a room exists and null
    // when it does not.
    final String _sql = "SELECT roomId FROM Room WHERE roomId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (roomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, roomId);
    }
    return queryLong(_statement);
  }

  @Override
  public Long loadRoomByUsers(final Long userId, final Long otherUserId) {
    // Finds a room where userId is user1 or user2 and otherUserId appears in RoomUser for that
    // room. With no ORDER BY, which room queryLong returns is not defined when several rooms
    // match.
    final String _sql = "SELECT roomId FROM RoomUser RU INNER JOIN Room RO ON RU.room_id= RO.roomId WHERE (RO.user1=? OR RO.user2=?) AND RU.user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // :userId appears twice, so it is bound at indices 1 and 2.
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, userId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, userId);
    }
    _argIndex = 3;
    if (otherUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, otherUserId);
    }
    return queryLong(_statement);
  }

  @Override
  public List<Long> loadRoomUsers(final Long roomId) {
    // Returns every member's user_id for the room, in the order SQLite produces. A room with no
    // members gives an empty list.
    final String _sql = "SELECT user_id FROM RoomUser WHERE room_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (roomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, roomId);
    }
    return queryLongList(_statement);
  }

  @Override
  public List<UserRoom> getAllUserRooms() {
    // Pairs each room with the chat that has that room's newest createTime. The INNER JOIN drops
    // rooms that have no dated chat, and two chats sharing that newest time give two rows for the
    // room. Rooms are ordered by their latest chat, newest first.
    final String _sql = "SELECT RO.roomId,RO.user1,RO.user2,RO.eventId,RO.createDate,CH.message,CH.senderId,CH.status,RO.userName,RO.avatar FROM Room RO INNER JOIN  (SELECT * FROM Chat CH WHERE createTime= (SELECT MAX(createTime) FROM Chat WHERE roomId=CH.roomId)) CH ON RO.roomId= CH.roomId ORDER BY createTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The result columns are fixed by the SELECT list, so their positions are known.
      final int _cursorIndexOfRoomId = 0;
      final int _cursorIndexOfUser1 = 1;
      final int _cursorIndexOfUser2 = 2;
      final int _cursorIndexOfEventId = 3;
      final int _cursorIndexOfCreateDate = 4;
      final int _cursorIndexOfMessage = 5;
      final int _cursorIndexOfSenderId = 6;
      final int _cursorIndexOfStatus = 7;
      final int _cursorIndexOfUserName = 8;
      final int _cursorIndexOfAvatar = 9;
      final List<UserRoom> _result = new ArrayList<UserRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserRoom _item;
        _item = new UserRoom();
        if (_cursor.isNull(_cursorIndexOfRoomId)) {
          _item.roomId = null;
        } else {
          _item.roomId = _cursor.getLong(_cursorIndexOfRoomId);
        }
        if (_cursor.isNull(_cursorIndexOfUser1)) {
          _item.user1 = null;
        } else {
          _item.user1 = _cursor.getLong(_cursorIndexOfUser1);
        }
        if (_cursor.isNull(_cursorIndexOfUser2)) {
          _item.user2 = null;
        } else {
          _item.user2 = _cursor.getLong(_cursorIndexOfUser2);
        }
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _item.eventId = null;
        } else {
          _item.eventId = _cursor.getLong(_cursorIndexOfEventId);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _item.createDate = DateConverter.toDate(_tmp);
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _item.message = null;
        } else {
          _item.message = _cursor.getString(_cursorIndexOfMessage);
        }
        if (_cursor.isNull(_cursorIndexOfSenderId)) {
          _item.senderId = null;
        } else {
          _item.senderId = _cursor.getLong(_cursorIndexOfSenderId);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _item.userName = null;
        } else {
          _item.userName = _cursor.getString(_cursorIndexOfUserName);
        }
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _item.avatar = null;
        } else {
          _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long loadChatById(final Long chatId) {
    // Existence check by server id: it returns the id itself, or null when no chat has it.
    final String _sql = "SELECT chatId FROM Chat WHERE chatId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (chatId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, chatId);
    }
    return queryLong(_statement);
  }

  @Override
  public List<Long> loadChatUsers(final Long roomId) {
    // Runs the same query as loadRoomUsers, so both methods give the same list.
    final String _sql = "SELECT user_id FROM RoomUser WHERE room_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (roomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, roomId);
    }
    return queryLongList(_statement);
  }

  @Override
  public Long loadUnreadChats(final Integer roomId) {
    // Counts every chat in the room whatever its status. COUNT always yields a row, so the result
    // is never null for this query.
    final String _sql = "SELECT COUNT(*) FROM Chat WHERE roomId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (roomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, roomId);
    }
    return queryLong(_statement);
  }

  @Override
  public Long loadUnreadChats(final Integer roomId, final Long from) {
    // Counts chats in the room with status 0 whose senderId differs from from. For example, 5
    // chats, 2 sent by from and 1 of the other 3 with status 1, give 2. Rows with a NULL senderId
    // fail != and are not counted.
    final String _sql = "SELECT COUNT(*) FROM Chat WHERE roomId =? AND senderId !=? AND status = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (roomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, roomId);
    }
    _argIndex = 2;
    if (from == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, from);
    }
    return queryLong(_statement);
  }

  /**
   * Reads the first column of the first row; no row or a NULL value gives null.
   */
  private Long queryLong(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      // An empty result and a NULL first column both give null, so callers cannot tell those two
      // cases apart.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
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

  /**
   * Reads the first column of every row.
   */
  private List<Long> queryLongList(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount presizes the list. Any NULL values are kept as null entries, so the list length
      // equals the row count.
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Column positions are looked up by name on every call, so the order of SELECT * does not
  // matter. A missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
  private Chat __entityCursorConverter_comTaldadexHamroDataModelChat(Cursor cursor) {
    final Chat _entity;
    final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(cursor, "roomId");
    final int _cursorIndexOfChatPK = CursorUtil.getColumnIndexOrThrow(cursor, "chatPK");
    final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(cursor, "chatId");
    final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(cursor, "senderId");
    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(cursor, "message");
    final int _cursorIndexOfMessageDate = CursorUtil.getColumnIndexOrThrow(cursor, "messageDate");
    final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(cursor, "messageTime");
    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
    _entity = new Chat();
    if (cursor.isNull(_cursorIndexOfRoomId)) {
      _entity.roomId = null;
    } else {
      _entity.roomId = cursor.getLong(_cursorIndexOfRoomId);
    }
    // chatPK is read without a NULL check because the column is the primary key and holds a value
    // on every row.
    _entity.chatPK = cursor.getInt(_cursorIndexOfChatPK);
    if (cursor.isNull(_cursorIndexOfChatId)) {
      _entity.chatId = null;
    } else {
      _entity.chatId = cursor.getLong(_cursorIndexOfChatId);
    }
    if (cursor.isNull(_cursorIndexOfSenderId)) {
      _entity.senderId = null;
    } else {
      _entity.senderId = cursor.getLong(_cursorIndexOfSenderId);
    }
    if (cursor.isNull(_cursorIndexOfMessage)) {
      _entity.message = null;
    } else {
      _entity.message = cursor.getString(_cursorIndexOfMessage);
    }
    final Long _tmp;
    if (cursor.isNull(_cursorIndexOfMessageDate)) {
      _tmp = null;
    } else {
      _tmp = cursor.getLong(_cursorIndexOfMessageDate);
    }
    _entity.messageDate = DateConverter.toDate(_tmp);
    final Long _tmp_1;
    if (cursor.isNull(_cursorIndexOfMessageTime)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = cursor.getLong(_cursorIndexOfMessageTime);
    }
    // messageTime is read back with fromTimestamp, which pairs with toTimestamp in the insert
    // binding.
    _entity.messageTime = DateConverter.fromTimestamp(_tmp_1);
    final Long _tmp_2;
    if (cursor.isNull(_cursorIndexOfCreateTime)) {
      _tmp_2 = null;
    } else {
      _tmp_2 = cursor.getLong(_cursorIndexOfCreateTime);
    }
    _entity.createTime = DateConverter.toDate(_tmp_2);
    if (cursor.isNull(_cursorIndexOfStatus)) {
      _entity.status = null;
    } else {
      _entity.status = cursor.getInt(_cursorIndexOfStatus);
    }
    return _entity;
  }

  // Returns an empty list: this DAO needs no type converter instances, because DateConverter is
  // only called through static methods.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
