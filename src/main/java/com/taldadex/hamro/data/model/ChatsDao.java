/*
 * Room data-access interface for the chat tables. It covers inserts, reads and status changes on
 * Chat rows, room creation and membership through RoomUser, and a per-room summary that joins each
 * Room with its newest chat. Chats are found by their chatId or by the local chatPK, and
 * updateChatId fills in the chatId of a row already stored.
 */
package com.taldadex.hamro.data.model;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ChatsDao {


    /**
     * Newest first; "LIMIT 0, :limit" means offset 0, so only the latest `limit` chats come back.
     */
    @Query("SELECT * FROM Chat WHERE " + Chat.COLUMN_ROOMID + " =:roomId ORDER BY " + Chat.COLUMN_CREATEDATE +
            " DESC LIMIT 0, :limit")
    List<Chat> loadAllChatsByRoom(Long roomId, Integer limit);

    /**
     * On conflict the existing row is kept and the call returns -1 instead of a row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertChat(Chat chat);

    /**
     * On conflict the old room row is deleted and the new one inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertRoom(Room room);

    @Update
    void updateRoom(Room room);

    /**
     * A member already in the room is skipped.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertRoomUser(RoomUser... roomUsers);

    /**
     * Removes every row carrying this chatId, not a single chatPK row.
     */
    @Query("DELETE FROM Chat WHERE " + Chat.COLUMN_CHATID + " =:chatId")
    void delete(int chatId);

    @Query("SELECT * FROM Chat ORDER BY " + Chat.COLUMN_CREATEDATE +
            " DESC LIMIT 0, 1")
    Chat loadLastChat();

    /**
     * Existence check: returns the id when the room exists, null otherwise.
     */
    @Query("SELECT " + Room.COLUMN_ID + " FROM " + Room.TABLE_NAME+" WHERE " + Room.COLUMN_ID + "=:roomId")
    Long loadRoomById(Long roomId);

    /**
     * Finds a room where userId is either of its two users and otherUserId is a member; when
     * several match, only the first row is returned.
     */
    @Query("SELECT " + Room.COLUMN_ID + " FROM " + RoomUser.TABLE_NAME +
            " RU INNER JOIN " + Room.TABLE_NAME + " RO ON RU." + RoomUser.COLUMN_ROOMID +
            "= RO." + Room.COLUMN_ID + " WHERE (RO." + Room.COLUMN_USER1 + "=:userId OR RO." +
            Room.COLUMN_USER2 + "=:userId) AND RU." + RoomUser.COLUMN_USER + "=:otherUserId")
    Long loadRoomByUsers(Long userId, Long otherUserId);

    @Query("SELECT " + RoomUser.COLUMN_USER + " FROM " + RoomUser.TABLE_NAME + " WHERE " +
            RoomUser.COLUMN_ROOMID + "=:roomId")
    List<Long> loadRoomUsers(Long roomId);

    /**
     * The subquery keeps, for each room, the chat whose createDate equals that room's maximum. The
     * inner join therefore leaves out rooms with no chats, and two chats tied on that time give
     * two rows for one room.
     */
    @Query("SELECT RO." + Room.COLUMN_ID + ",RO." + Room.COLUMN_USER1 + ",RO." + Room.COLUMN_USER2 +
            ",RO." + Room.COLUMN_EVENT + ",RO." + Room.COLUMN_CREATEDATE + ",CH." + Chat.COLUMN_MESSAGE +
            ",CH." + Chat.COLUMN_SENDER + ",CH." + Chat.COLUMN_STATUS + ",RO." + Room.COLUMN_NAME +
            ",RO." + Room.COLUMN_AVATAR + " FROM " + Room.TABLE_NAME + " RO INNER JOIN  (SELECT * FROM " +
            Chat.TABLE_NAME + " CH WHERE " +
            Chat.COLUMN_CREATEDATE + "= (SELECT MAX(" + Chat.COLUMN_CREATEDATE + ") FROM " + Chat.TABLE_NAME +
            " WHERE " + Chat.COLUMN_ROOMID + "=CH." + Chat.COLUMN_ROOMID + ")) CH ON RO." + Room.COLUMN_ID +
            "= CH." + Chat.COLUMN_ROOMID + " ORDER BY " + Chat.COLUMN_CREATEDATE + " DESC")
    List<UserRoom> getAllUserRooms();

    /**
     * Existence check on chatId, giving null when no chat has it.
     */
    @Query("SELECT " + Chat.COLUMN_CHATID + " FROM " + Chat.TABLE_NAME + " WHERE " +
            Chat.COLUMN_CHATID + "=:chatId")
    Long loadChatById(Long chatId);

    @Query("SELECT " + RoomUser.COLUMN_USER + " FROM " + RoomUser.TABLE_NAME +
            " WHERE " + RoomUser.COLUMN_ROOMID + " =?")
    List<Long> loadChatUsers(Long roomId);

    /**
     * Counts every chat in the room, whatever its status.
     */
    @Query("SELECT COUNT(*) FROM " + Chat.TABLE_NAME + " WHERE " + Chat.COLUMN_ROOMID + " =?")
    Long loadUnreadChats(Integer roomId);

    /**
     * Counts the chats of the room from others that are still delivered, not read (status 0).
     */
    @Query("SELECT COUNT(*) FROM " + Chat.TABLE_NAME + " WHERE " + Chat.COLUMN_ROOMID + " =? AND" +
            " " + Chat.COLUMN_SENDER + " !=? AND " + Chat.COLUMN_STATUS + " = 0")
    Long loadUnreadChats(Integer roomId, Long from);

    @Query("UPDATE " + Chat.TABLE_NAME + " SET " + Chat.COLUMN_STATUS + " = :status" + " WHERE " +
            Chat.COLUMN_CHATID + " =:chatId")
    void updateChat(Long chatId, Integer status);

    /**
     * Sets the chatId on the row found by the local key chatPK.
     */
    @Query("UPDATE " + Chat.TABLE_NAME + " SET " + Chat.COLUMN_CHATID + " = :chatId WHERE chatPK = :chatPK")
    void updateChatId(Long chatId, Integer chatPK);

    @Query("UPDATE " + Room.TABLE_NAME + " SET " + Room.COLUMN_SCANNED + " = :status" + " WHERE " +
            Room.COLUMN_ID + " =:roomId")
    void updateRoom(Long roomId, Integer status);

    /**
     * The parameter named chatId is compared with the room id. The status goes to chat rows whose
     * createDate equals that room's latest createDate.
     */
    @Query("UPDATE " + Chat.TABLE_NAME + " SET " + Chat.COLUMN_STATUS + " = :status" + " WHERE " +
            Chat.COLUMN_CREATEDATE + " in (SELECT MAX(" + Chat.COLUMN_CREATEDATE + ") FROM " +
            Chat.TABLE_NAME + " WHERE " + Chat.COLUMN_ROOMID + " = :chatId)")
    void updateChatStatus(Integer status, Long chatId);

    /**
     * Room matches the row by its primary key, chatPK.
     */
    @Delete
    void delete(Chat chat);
}
