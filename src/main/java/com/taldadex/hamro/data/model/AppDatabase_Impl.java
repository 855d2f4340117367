/*
 * Backs the app's Room database with five tables: User, Room, RoomUser, Chat and Event.
 * createOpenHelper wraps a RoomOpenHelper delegate, which creates the tables on a fresh file,
 * drops them when a destructive migration is needed, and checks the stored schema against the
 * expected one after a migration. The same five table names feed the InvalidationTracker, which
 * tells observers when a table changes, and clearAllTables, which empties every table in one
 * transaction. The three DAOs are created lazily, once each, and shared through the volatile
 * fields.
 */
package com.taldadex.hamro.data.model;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation, in the form room-compiler 2.6.1 generates. The tables are those of
 * version 5; Chat and Event match the ones MIGRATION_3_4 and MIGRATION_4_5 create, so the schema
 * check after a migration passes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Written at most once, inside synchronized(this). volatile makes a DAO built by one thread
  // visible to the unlocked check in other threads.
  private volatile ChatsDao _chatsDao;

  private volatile UserDao _userDao;

  private volatile EventsDao _eventsDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // 5 is the schema version stored in the file. The first string after the delegate must equal
    // the identity_hash written into room_master_table by createAllTables, because Room compares
    // the two to decide whether the file matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // userId is the primary key, but the column is not declared NOT NULL. onValidateSchema
        // matches this with notNull false.
        db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`avatar` TEXT, `location` TEXT, `gender` TEXT, `lastChange` INTEGER, `userId` INTEGER, `firstName` TEXT, `lastName` TEXT, PRIMARY KEY(`userId`))");
        // roomPk is the only key. roomId has no unique constraint, so the same roomId can appear
        // in several rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Room` (`roomPk` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roomId` INTEGER, `user1` INTEGER, `user2` INTEGER, `eventId` INTEGER, `createDate` INTEGER, `lastChange` INTEGER, `status` INTEGER, `userName` TEXT, `avatar` TEXT, `scanned` INTEGER)");
        // The composite key rejects a second row with the same room_id and user_id pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS `RoomUser` (`room_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, PRIMARY KEY(`room_id`, `user_id`))");
        // The CURRENT_TIMESTAMP default applies only when an insert omits createTime. An insert
        // that names the column with null stores null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Chat` (`roomId` INTEGER, `chatPK` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chatId` INTEGER, `senderId` INTEGER, `message` TEXT, `messageDate` INTEGER, `messageTime` INTEGER, `createTime` INTEGER DEFAULT CURRENT_TIMESTAMP, `status` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Event` (`eventName` TEXT, `location` TEXT, `organizedBy` TEXT, `eventStartDate` INTEGER, `eventEndDate` INTEGER, `eventStartTime` TEXT, `eventEndTime` TEXT, `numberOfAttendees` INTEGER, `eventComments` INTEGER, `eventId` INTEGER, `repeatable` TEXT, `times` INTEGER, `frequency` INTEGER, `limitAttendee` INTEGER, `isPrivate` TEXT, `eventDesc` TEXT, `eventAvatar` TEXT, `eventCanceled` INTEGER, `avatarCaption` TEXT, `userId` INTEGER, `joint` INTEGER, `createDate` INTEGER DEFAULT CURRENT_TIMESTAMP, `finished` INTEGER, PRIMARY KEY(`eventId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is where Room keeps the schema hash. INSERT OR REPLACE keeps a single row even if
        // this statement runs again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd3e95fa2d59e2a798d089d4699747251')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `User`");
        db.execSQL("DROP TABLE IF EXISTS `Room`");
        db.execSQL("DROP TABLE IF EXISTS `RoomUser`");
        db.execSQL("DROP TABLE IF EXISTS `Chat`");
        db.execSQL("DROP TABLE IF EXISTS `Event`");
        // The callback list is read into a local variable once. onDestructiveMigration runs only
        // after all five tables are dropped, so callbacks see an empty schema, and the new tables
        // are created afterwards.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs only for a newly created file, after createAllTables, so the callbacks see all five
      // tables.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // mDatabase and the invalidation tracker are set up before the user callbacks run. Queries
      // made from an onOpen callback therefore already use this database and report table changes.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes Room's full-text-search sync triggers before migrations alter tables. None of
        // the five tables here are FTS tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      /**
       * Compares each table found in the file with the entity's columns (name, type affinity, not
       * null, primary key position, default value). A mismatch stops the open.
       */
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Each Column takes the name, type affinity, whether it is NOT NULL, its position in the
        // primary key (0 means it is not part of the key), the default value, and its source. The
        // map capacity matches the table's 7 columns.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(7);
        _columnsUser.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("lastChange", new TableInfo.Column("lastChange", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 1 marks userId as the sole key column, as in PRIMARY KEY(`userId`).
        _columnsUser.put("userId", new TableInfo.Column("userId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(db, "User");
        // equals compares the columns, foreign keys and indices. A missing table, read back with
        // no columns, also fails the check.
        if (!_infoUser.equals(_existingUser)) {
          // The message includes both the expected and the found table, so a failed check shows
          // exactly which column differs.
          return new RoomOpenHelper.ValidationResult(false, "User(com.taldadex.hamro.data.model.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }

        final HashMap<String, TableInfo.Column> _columnsRoom = new HashMap<String, TableInfo.Column>(11);
        // notNull is true here because of the NOT NULL in the Room DDL. Dropping either one makes
        // the check fail.
        _columnsRoom.put("roomPk", new TableInfo.Column("roomPk", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("roomId", new TableInfo.Column("roomId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("user1", new TableInfo.Column("user1", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("user2", new TableInfo.Column("user2", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("eventId", new TableInfo.Column("eventId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("createDate", new TableInfo.Column("createDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("lastChange", new TableInfo.Column("lastChange", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("scanned", new TableInfo.Column("scanned", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoom = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoom = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoom = new TableInfo("Room", _columnsRoom, _foreignKeysRoom, _indicesRoom);
        final TableInfo _existingRoom = TableInfo.read(db, "Room");
        if (!_infoRoom.equals(_existingRoom)) {
          return new RoomOpenHelper.ValidationResult(false, "Room(com.taldadex.hamro.data.model.Room).\n"
                  + " Expected:\n" + _infoRoom + "\n"
                  + " Found:\n" + _existingRoom);
        }

        final HashMap<String, TableInfo.Column> _columnsRoomUser = new HashMap<String, TableInfo.Column>(2);
        // Positions 1 and 2 follow the order in PRIMARY KEY(`room_id`, `user_id`). Swapping them
        // would fail the check against a correctly created table.
        _columnsRoomUser.put("room_id", new TableInfo.Column("room_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomUser.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoomUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoomUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomUser = new TableInfo("RoomUser", _columnsRoomUser, _foreignKeysRoomUser, _indicesRoomUser);
        final TableInfo _existingRoomUser = TableInfo.read(db, "RoomUser");
        if (!_infoRoomUser.equals(_existingRoomUser)) {
          return new RoomOpenHelper.ValidationResult(false, "RoomUser(com.taldadex.hamro.data.model.RoomUser).\n"
                  + " Expected:\n" + _infoRoomUser + "\n"
                  + " Found:\n" + _existingRoomUser);
        }

        final HashMap<String, TableInfo.Column> _columnsChat = new HashMap<String, TableInfo.Column>(9);
        _columnsChat.put("roomId", new TableInfo.Column("roomId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("chatPK", new TableInfo.Column("chatPK", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("chatId", new TableInfo.Column("chatId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("senderId", new TableInfo.Column("senderId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("messageDate", new TableInfo.Column("messageDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("messageTime", new TableInfo.Column("messageTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected default is compared as text, so it must read exactly CURRENT_TIMESTAMP, as
        // in the CREATE statement.
        _columnsChat.put("createTime", new TableInfo.Column("createTime", "INTEGER", false, 0, "CURRENT_TIMESTAMP", TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChat = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChat = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChat = new TableInfo("Chat", _columnsChat, _foreignKeysChat, _indicesChat);
        final TableInfo _existingChat = TableInfo.read(db, "Chat");
        if (!_infoChat.equals(_existingChat)) {
          return new RoomOpenHelper.ValidationResult(false, "Chat(com.taldadex.hamro.data.model.Chat).\n"
                  + " Expected:\n" + _infoChat + "\n"
                  + " Found:\n" + _existingChat);
        }

        final HashMap<String, TableInfo.Column> _columnsEvent = new HashMap<String, TableInfo.Column>(23);
        _columnsEvent.put("eventName", new TableInfo.Column("eventName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("organizedBy", new TableInfo.Column("organizedBy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("eventStartDate", new TableInfo.Column("eventStartDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("eventEndDate", new TableInfo.Column("eventEndDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("eventStartTime", new TableInfo.Column("eventStartTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("eventEndTime", new TableInfo.Column("eventEndTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("numberOfAttendees", new TableInfo.Column("numberOfAttendees", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("eventComments", new TableInfo.Column("eventComments", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Key position 1 with notNull false matches the Event DDL.
        _columnsEvent.put("eventId", new TableInfo.Column("eventId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("repeatable", new TableInfo.Column("repeatable", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("times", new TableInfo.Column("times", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("frequency", new TableInfo.Column("frequency", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("limitAttendee", new TableInfo.Column("limitAttendee", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("isPrivate", new TableInfo.Column("isPrivate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("eventDesc", new TableInfo.Column("eventDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("eventAvatar", new TableInfo.Column("eventAvatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("eventCanceled", new TableInfo.Column("eventCanceled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("avatarCaption", new TableInfo.Column("avatarCaption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("userId", new TableInfo.Column("userId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("joint", new TableInfo.Column("joint", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Like Chat.createTime, this column expects a CURRENT_TIMESTAMP default.
        _columnsEvent.put("createDate", new TableInfo.Column("createDate", "INTEGER", false, 0, "CURRENT_TIMESTAMP", TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("finished", new TableInfo.Column("finished", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEvent = new TableInfo("Event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
        final TableInfo _existingEvent = TableInfo.read(db, "Event");
        if (!_infoEvent.equals(_existingEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "Event(com.taldadex.hamro.data.model.Event).\n"
                  + " Expected:\n" + _infoEvent + "\n"
                  + " Found:\n" + _existingEvent);
        }
        // Reached only when all five tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d3e95fa2d59e2a798d089d4699747251", "e4b32a7c7e2584e539afe7a0ea32b28f");
    // The file name comes from the Room configuration. For SupportSQLiteOpenHelper, a null name
    // gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views exist, so both maps are empty. The five names must match
    // the table names in the DDL, or changes to a table would not reach observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "User","Room","RoomUser","Chat","Event");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The five DELETEs succeed or fail together. Because they run on this database through
      // super's transaction, observers of these tables are notified.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `User`");
      _db.execSQL("DELETE FROM `Room`");
      _db.execSQL("DELETE FROM `RoomUser`");
      _db.execSQL("DELETE FROM `Chat`");
      _db.execSQL("DELETE FROM `Event`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Moves the WAL contents into the main file so that VACUUM can reclaim the freed pages. The
      // cursor from query is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped if the caller still holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Lists, for each DAO, the type converters it needs. Room checks these against the converters
    // supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ChatsDao.class, ChatsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EventsDao.class, EventsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations exist, so both collections are returned empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ChatsDao chatsDao() {
    // Double-checked locking: the unlocked read serves the common case. The second null check
    // inside the lock stops two threads from each creating a ChatsDao_Impl.
    if (_chatsDao != null) {
      return _chatsDao;
    } else {
      synchronized(this) {
        if(_chatsDao == null) {
          _chatsDao = new ChatsDao_Impl(this);
        }
        return _chatsDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    // Same once-only creation as chatsDao, for UserDao_Impl.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public EventsDao eventsDao() {
    // Same once-only creation as chatsDao, for EventsDao_Impl.
    if (_eventsDao != null) {
      return _eventsDao;
    } else {
      synchronized(this) {
        if(_eventsDao == null) {
          _eventsDao = new EventsDao_Impl(this);
        }
        return _eventsDao;
      }
    }
  }
}
