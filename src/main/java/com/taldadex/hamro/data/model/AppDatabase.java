/*
 * Declares the Room database holding the User, Room, RoomUser, Chat and Event tables at schema
 * version 5, applies DateConverter to stored values, and exposes the three DAOs the app queries
 * through. Each migration rewrites one table with raw SQL. The 3→4 Chat rewrite and the 4→5 Event
 * rewrite drop the old table first, so rows stored in it before the upgrade are not carried over.
 */
package com.taldadex.hamro.data.model;

import androidx.room.Database;
import androidx.room.ProvidedAutoMigrationSpec;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.taldadex.hamro.utils.DateConverter;

/**
 * Version 5 is reached through the three manual migrations below (no schema of version 1 exists
 * for an auto migration from 1 to 2). Room applies a manual Migration only when it is added to the
 * database builder.
 */
@Database(entities = {User.class, Room.class, RoomUser.class, Chat.class, Event.class}, version = 5,
        exportSchema = true)
@TypeConverters(DateConverter.class)
public abstract class AppDatabase extends RoomDatabase {


    // Room generates the implementation of each abstract DAO getter.
    public abstract ChatsDao chatsDao();

    public abstract UserDao userDao();

    public abstract EventsDao eventsDao();

    // Only adds the Event table and touches nothing else, so data from version 2 survives this
    // step.
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // CURRENT_TIMESTAMP gives SQLite text such as '2000-01-01 00:00:00', which stays text
            // in this INTEGER column because it is not numeric.
            database.execSQL(
                    "CREATE TABLE `Event` (`eventId` INTEGER PRIMARY KEY ," +
                            "  `userId` INTEGER, `numberOfAttendees` INTEGER," +
                            "`eventComments` INTEGER,`joint` INTEGER, `eventName` TEXT," +
                            "`location` TEXT,`organizedBy` TEXT,`eventStartTime` TEXT," +
                            "`eventEndTime` TEXT,`eventDesc` TEXT,`eventAvatar` TEXT," +
                            "`avatarCaption` TEXT, `eventStartDate` INTEGER, `eventEndDate` INTEGER," +
                            "`eventCanceled` INTEGER, `repeatable` TEXT, `isPrivate` TEXT, " +
                            "`createDate` INTEGER DEFAULT CURRENT_TIMESTAMP, `limitAttendee` INTEGER, " +
                            "`frequency` INTEGER,  `times` INTEGER);");
        }
    };
    // Rebuilds Chat around an autoincrementing local key chatPK, so chatId no longer has to be the
    // primary key.
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The drop must come first because CREATE TABLE fails when a table of that name
            // exists.
            database.execSQL("DROP TABLE `Chat` ");
            database.execSQL(
                    "CREATE TABLE `Chat` (`roomId` INTEGER, " +
                            "`chatPK` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "`chatId` INTEGER, `senderId` INTEGER, `message` TEXT, " +
                            "`messageDate` INTEGER, `messageTime` INTEGER, " +
                            "`createTime` INTEGER DEFAULT CURRENT_TIMESTAMP, `status` INTEGER)");
        }
    };
    // Rebuilds Event with the extra `finished` column by dropping and recreating it rather than
    // altering it, so stored events are discarded.
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE `Event` ");
            database.execSQL(
                    "CREATE TABLE `Event` (`eventId` INTEGER PRIMARY KEY ," +
                            "  `userId` INTEGER, `numberOfAttendees` INTEGER," +
                            "`eventComments` INTEGER,`joint` INTEGER, `eventName` TEXT," +
                            "`location` TEXT,`organizedBy` TEXT,`eventStartTime` TEXT," +
                            "`eventEndTime` TEXT,`eventDesc` TEXT,`eventAvatar` TEXT," +
                            "`avatarCaption` TEXT, `eventStartDate` INTEGER, `eventEndDate` INTEGER," +
                            "`eventCanceled` INTEGER, `repeatable` TEXT, `isPrivate` TEXT, " +
                            "`createDate` INTEGER DEFAULT CURRENT_TIMESTAMP, `limitAttendee` INTEGER, " +
                            "`frequency` INTEGER,  `times` INTEGER, `finished` INTEGER);");
        }
    };
    // Marked as provided, so Room expects the builder to receive an instance rather than build
    // one; with no annotations it declares no renamed or deleted tables or columns.
    @ProvidedAutoMigrationSpec
    static class MyAutoMigration implements AutoMigrationSpec {
    }

}
