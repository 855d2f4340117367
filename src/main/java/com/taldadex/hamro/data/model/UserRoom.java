/*
 * Holds one row of a chat-list query: a room's ids, its latest message and the other user's
 * display data. Each field is filled under its own name and can stay null when the query leaves it
 * out. The only logic is in getMessageDate, which gives each row a date to show or sort by even
 * when no message date was set.
 */
package com.taldadex.hamro.data.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of ChatsDao.getAllUserRooms: a room with its latest chat. The fields carry the query's
 * column names. gender and messageDate are not in the query and stay null.
 */
public class UserRoom implements Serializable {

    private static final long serialVersionUID = 4586213970214658025L;

    Long roomId;
    Long user1;
    Long user2;
    Long eventId;
    Date createDate;
    String message;
    Long senderId;
    Integer status;
    String userName;
    String avatar;
    /**
     * gender is a String here, unlike the Integer gender of Friend, Rate and UserInfo.
     */
    String gender;
    Date messageDate;

    public UserRoom() {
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Falls back to the room's createDate, since the query does not select a message date.
     */
    public Date getMessageDate() {
        // A value set through setMessageDate wins. Example: with messageDate null and createDate
        // at 5000 ms, the getter returns the 5000 ms date; with both null it returns null. The
        // returned object is the stored one, not a copy.
        return messageDate != null ? messageDate : createDate;
    }

    public void setMessageDate(Date messageDate) {
        this.messageDate = messageDate;
    }
}
