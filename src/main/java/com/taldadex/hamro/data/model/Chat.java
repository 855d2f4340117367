package com.taldadex.hamro.data.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * A chat message. chatPK is the local key; chatId is the server's id and stays null until the
 * server answers. createTime is set here, because Room binds an explicit NULL and the column's
 * DEFAULT never applies; the room list and the latest-chat queries order by it.
 */
@Entity(tableName = Chat.TABLE_NAME)
public class Chat implements Serializable, Comparable<Chat> {

    private static final long serialVersionUID = -5217400719377342850L;

    public static final String TABLE_NAME = "Chat";
    public static final String COLUMN_ROOMID = "roomId";
    public static final String COLUMN_CHATID = "chatId";
    public static final String COLUMN_SENDER = "senderId";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_CREATEDATE = "createTime";

    Long roomId;
    @PrimaryKey(autoGenerate = true)
    int chatPK;
    Long chatId;
    Long senderId;
    String message;
    Date messageDate;
    Timestamp messageTime;
    @ColumnInfo(defaultValue = "CURRENT_TIMESTAMP")
    Date createTime = new Date();
    Integer status;

    public Chat() {
    }

    @Ignore
    public Chat(Long roomId, Long chatId, Long senderId, String message, Date messageDate, Timestamp messageTime, Integer status) {
        this.roomId = roomId;
        this.chatId = chatId;
        this.senderId = senderId;
        this.message = message;
        this.messageDate = messageDate;
        this.messageTime = messageTime;
        this.status = status;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public int getChatPK() {
        return chatPK;
    }

    public void setChatPK(int chatPK) {
        this.chatPK = chatPK;
    }

    public Long getChatId() {
        return chatId;
    }

    public void setChatId(Long chatId) {
        this.chatId = chatId;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(Date messageDate) {
        this.messageDate = messageDate;
    }

    public Timestamp getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(Timestamp messageTime) {
        this.messageTime = messageTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Oldest first, by createTime, so the newest chat ends up at the bottom of the conversation.
     */
    @Override
    public int compareTo(Chat o) {
        return this.createTime.compareTo(o.getCreateTime());
    }
}
