/*
 * Serializable record of a memorial entry: its name, place, date and time, like and comment
 * counts, privacy flag, description, avatar image and caption, the owning user and an event id.
 * Accessors read and write the fields directly. toString renders the fields as JSON-like text, and
 * compareTo orders memorials by date with the newest first. Both toString and compareTo
 * dereference memorialDate, so a memorial needs a date before it is printed or sorted.
 */
package com.taldadex.hamro.data.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Memorial implements Serializable, Comparable<Memorial> {

    /**
     * A fixed serialVersionUID keeps previously serialized Memorial objects readable. Changing it
     * makes those objects fail to deserialize.
     */
    static final long serialVersionUID = 8583808340236154686L;

    String memorialName, location;
    Date memorialDate;
    /**
     * The time is kept as a separate free-form String, apart from memorialDate, and is not parsed
     * anywhere here.
     */
    String memorialTime;
    Integer memorialLikes, liked ,memorialComments ;
    Long memorialId ;
    /**
     * isPrivate is held as a String rather than a boolean, so callers compare its text.
     */
    String isPrivate,memorialDesc,memorialAvatar,avatarCaption;
    Long userId;
    String userName, userAvatar;

    Long eventId;

    /**
     * The no-argument constructor leaves every field null, so toString and compareTo fail until
     * memorialDate is set.
     */
    public Memorial() {
    }

    /**
     * The parameter order differs from the field order: eventId comes after memorialDesc and
     * before memorialAvatar. Positional callers must follow this signature, not the field list, or
     * values land in the wrong fields without any error.
     */
    public Memorial(String memorialName, String location, Date memorialDate, String memorialTime, Integer memorialLikes, Integer liked, Integer memorialComments, Long memorialId, String isPrivate, String memorialDesc, Long eventId, String memorialAvatar, String avatarCaption, Long userId, String userName, String userAvatar) {
        this.memorialName = memorialName;
        this.location = location;
        this.memorialDate = memorialDate;
        this.memorialTime = memorialTime;
        this.memorialLikes = memorialLikes;
        this.liked = liked;
        this.memorialComments = memorialComments;
        this.memorialId = memorialId;
        this.isPrivate = isPrivate;
        this.memorialDesc = memorialDesc;
        this.memorialAvatar = memorialAvatar;
        this.avatarCaption = avatarCaption;
        this.userId = userId;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.eventId = eventId;
    }

    public String getMemorialName() {
        return memorialName;
    }

    public void setMemorialName(String memorialName) {
        this.memorialName = memorialName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Date getMemorialDate() {
        return memorialDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setMemorialDate(Date memorialDate) {
        this.memorialDate = memorialDate;
    }

    public String getMemorialTime() {
        return memorialTime;
    }

    public void setMemorialTime(String memorialTime) {
        this.memorialTime = memorialTime;
    }

    public Integer getMemorialLikes() {
        return memorialLikes;
    }

    public void setMemorialLikes(Integer memorialLikes) {
        this.memorialLikes = memorialLikes;
    }

    public Integer getLiked() {
        return liked;
    }

    public void setLiked(Integer liked) {
        this.liked = liked;
    }

    public Integer getMemorialComments() {
        return memorialComments;
    }

    public void setMemorialComments(Integer memorialComments) {
        this.memorialComments = memorialComments;
    }

    public Long getMemorialId() {
        return memorialId;
    }

    public void setMemorialId(Long memorialId) {
        this.memorialId = memorialId;
    }

    public String getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getMemorialDesc() {
        return memorialDesc;
    }

    public void setMemorialDesc(String memorialDesc) {
        this.memorialDesc = memorialDesc;
    }

    public String getMemorialAvatar() {
        return memorialAvatar;
    }

    public void setMemorialAvatar(String memorialAvatar) {
        this.memorialAvatar = memorialAvatar;
    }

    public String getAvatarCaption() {
        return avatarCaption;
    }

    public void setAvatarCaption(String avatarCaption) {
        this.avatarCaption = avatarCaption;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // A new SimpleDateFormat is built on each call because that class keeps mutable state and
        // cannot be shared safely between threads. Only the date part is printed, and format
        // throws NullPointerException when memorialDate is null.
        SimpleDateFormat dateFrm = new SimpleDateFormat("yyyy-MM-dd");
        // Every value, numbers included, is wrapped in quotes, and null fields print as the text
        // null. For example, 5 likes and no userName give "memorialLikes" : "5" and "userName" :
        // "null".
        return "{"+
                "\"memorialName\" : " + "\"" + memorialName + "\"" +
                " ,\"location\" : " + "\"" + location + "\"" +
                " ,\"memorialDate\" : " + "\"" + dateFrm.format(memorialDate) + "\"" +
                " ,\"memorialTime\" : " + "\"" + memorialTime + "\"" +
                " ,\"memorialLikes\" : " + "\"" + memorialLikes + "\"" +
                " ,\"liked\" : " + "\"" + liked + "\"" +
                " ,\"memorialComments\" : " + "\"" + memorialComments + "\"" +
                " ,\"memorialId\" : " + "\"" + memorialId + "\"" +
                " ,\"isPrivate\" : " + "\"" + isPrivate + "\"" +
                " ,\"memorialDesc\" : " + "\"" + memorialDesc + "\"" +
                " ,\"memorialAvatar\" : " + "\"" + memorialAvatar + "\"" +
                " ,\"avatarCaption\" : " + "\"" + avatarCaption + "\"" +
                " ,\"eventId\" : " + "\"" + eventId + "\"" +
                " ,\"userAvatar\" : " + "\"" + userAvatar + "\"" +
                " ,\"userName\" : " + "\"" + userName + "\"" +
                " ,\"userId\" : " + "\"" + userId + "\"" +
                " }";
    }

    @Override
    public int compareTo(Memorial o) {
        // Compares the other memorial's date to this one, which reverses natural date order so
        // sorting puts the newest first. If this memorial is earlier than o, o's date compares
        // greater, the result is positive, and this memorial sorts after o. Both dates must be
        // non-null.
        return o.getMemorialDate().compareTo(this.memorialDate);
    }
}
