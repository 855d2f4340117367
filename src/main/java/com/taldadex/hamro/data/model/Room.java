/*
 * Defines the local chat-room table, where each field becomes a column of the same name. Room
 * builds rows through the no-arg constructor and fills fields through the setters. The local key
 * roomPk is assigned by SQLite on insert, while roomId and the other values come from the caller.
 * The COLUMN_ constants let queries name these columns without repeating the strings.
 */
package com.taldadex.hamro.data.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

/**
 * A chat room between two users. roomPk is the local key; roomId is the server's id.
 */
@Entity(tableName = Room.TABLE_NAME)
public class Room implements Serializable {

    private static final long serialVersionUID = 7403622911538207313L;

    /**
     * None of these names is set through ColumnInfo; each matches its field's name, so renaming a
     * field renames its column and leaves the matching constant pointing at nothing.
     */
    public static final String TABLE_NAME = "Room";
    public static final String COLUMN_ID = "roomId";
    public static final String COLUMN_USER1 = "user1";
    public static final String COLUMN_USER2 = "user2";
    public static final String COLUMN_EVENT = "eventId";
    public static final String COLUMN_CREATEDATE = "createDate";
    public static final String COLUMN_NAME = "userName";
    public static final String COLUMN_AVATAR = "avatar";
    public static final String COLUMN_SCANNED = "scanned";

    /**
     * With autoGenerate, Room treats 0 as no key yet, so a Room built by either constructor gets
     * its key from SQLite when inserted.
     */
    @PrimaryKey(autoGenerate = true)
    int roomPk;
    /**
     * roomId has no index or unique constraint here, so the table itself allows two rows with the
     * same roomId.
     */
    Long roomId;
    Long user1;
    Long user2;
    Long eventId;
    /**
     * Room stores Date values only through a TypeConverter, so these fields depend on one being
     * registered for the database.
     */
    Date createDate;
    Date lastChange;
    Integer status;
    String userName;
    String avatar;
    Integer scanned;

    public Room() {
    }

    /**
     * Ignore keeps Room from building rows through this constructor. It leaves roomPk at 0 and
     * eventId, userName, avatar and scanned null.
     */
    @Ignore
    public Room(Long roomId, Long user1, Long user2, Date createDate, Date lastChange, Integer status) {
        this.roomId = roomId;
        this.user1 = user1;
        this.user2 = user2;
        this.createDate = createDate;
        this.lastChange = lastChange;
        this.status = status;
    }

    public int getRoomPk() {
        return roomPk;
    }

    public void setRoomPk(int roomPk) {
        this.roomPk = roomPk;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public Long getUser1() {
        return user1;
    }

    public void setUser1(Long user1) {
        this.user1 = user1;
    }

    public Long getUser2() {
        return user2;
    }

    public void setUser2(Long user2) {
        this.user2 = user2;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getLastChange() {
        return lastChange;
    }

    public void setLastChange(Date lastChange) {
        this.lastChange = lastChange;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getScanned() {
        return scanned;
    }

    public void setScanned(Integer scanned) {
        this.scanned = scanned;
    }
}
