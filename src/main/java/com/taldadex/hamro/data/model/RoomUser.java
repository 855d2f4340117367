/*
 * Defines the membership table that links a room id to a user id, one row per pair. Room builds
 * rows through the no-arg constructor and setters. The two-column primary key makes the same pair
 * unique, while one room can have many users and one user many rooms.
 */
package com.taldadex.hamro.data.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import java.io.Serializable;

/**
 * A member of a chat room. The column names differ from Room's roomId so that the join in
 * ChatsDao.loadRoomByUsers stays unambiguous.
 */
@Entity(tableName = RoomUser.TABLE_NAME, primaryKeys = {RoomUser.COLUMN_ROOMID, RoomUser.COLUMN_USER})
public class RoomUser implements Serializable {

    private static final long serialVersionUID = -1630862262384501937L;

    public static final String TABLE_NAME = "RoomUser";
    public static final String COLUMN_ROOMID = "room_id";
    public static final String COLUMN_USER = "user_id";

    // Room requires primary key columns to be non-null, so both fields carry NonNull and the
    // columns are created NOT NULL.
    @NonNull
    @ColumnInfo(name = COLUMN_ROOMID)
    Long roomId;
    @NonNull
    @ColumnInfo(name = COLUMN_USER)
    Long userId;

    public RoomUser() {
    }

    // Ignore keeps Room on the no-arg constructor; this one is for callers and needs both ids
    // non-null.
    @Ignore
    public RoomUser(@NonNull Long roomId, @NonNull Long userId) {
        this.roomId = roomId;
        this.userId = userId;
    }

    @NonNull
    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(@NonNull Long roomId) {
        this.roomId = roomId;
    }

    @NonNull
    public Long getUserId() {
        return userId;
    }

    public void setUserId(@NonNull Long userId) {
        this.userId = userId;
    }
}
