/*
 * Describes one event both as a Room entity keyed by eventId and as a Serializable bean with a
 * getter and setter per field. toString hand-builds JSON-style text from every field except
 * createDate, printing dates as year-month-day. compareTo orders events by start date with the
 * latest first, so a sorted list puts the newest start at its head.
 */
package com.taldadex.hamro.data.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

@Entity
public class Event implements Serializable,Comparable<Event> {
    /**
     * Fixes the serialized form's version; changing it makes previously serialized events fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 6020353284694079256L;

    String eventName;

    /**
     * Room can store JsonNode and Date columns only through registered type converters. toString
     * inserts this value unquoted, so a JSON object stays an object and a null location prints as
     * bare null.
     */
    JsonNode location;
    String organizedBy;
    /**
     * Start and end days are Date values, while the times of day are kept as separate strings that
     * toString copies as they are.
     */
    Date eventStartDate;
    Date eventEndDate;
    String eventStartTime;
    String eventEndTime;
    Integer numberOfAttendees;
    Integer eventComments;
    /**
     * eventId is the table's primary key, so two stored rows cannot share one id.
     */
    @PrimaryKey
    Long eventId;
    String repeatable;
    Integer times;
    Integer frequency;
    Integer limitAttendee;
    String isPrivate;
    String eventDesc;
    String eventAvatar;
    /**
     * May be null; toString then writes the text null in its place.
     */
    Date eventCanceled;
    String avatarCaption;
    Long userId;
    Integer joint;

    /**
     * SQLite fills in CURRENT_TIMESTAMP only for an insert that leaves this column out; that
     * default is UTC text, not a number.
     */
    @ColumnInfo(defaultValue = "CURRENT_TIMESTAMP")
    Date createDate;

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Leaves every field null, so callers fill the event through its setters.
     */
    public Event() {

    }

    /**
     * Sets every field except createDate, which stays null until setCreateDate is called.
     */
    public Event(String eventName,  JsonNode location, String organizedBy, Date eventStartDate, Date eventEndDate, String eventStartTime, String eventEndTime, Integer numberOfAttendees, Integer eventComments, Long eventId, String repeatable, Integer times, Integer frequency, Integer limitAttendee, String isPrivate, String eventDesc, String eventAvatar, Date eventCanceled, String avatarCaption, Long userId, Integer joint) {
        this.eventName = eventName;

        this.location = location;
        this.organizedBy = organizedBy;
        this.eventStartDate = eventStartDate;
        this.eventEndDate = eventEndDate;
        this.eventStartTime = eventStartTime;
        this.eventEndTime = eventEndTime;
        this.numberOfAttendees = numberOfAttendees;
        this.eventComments = eventComments;
        this.eventId = eventId;
        this.repeatable = repeatable;
        this.times = times;
        this.frequency = frequency;
        this.limitAttendee = limitAttendee;
        this.isPrivate = isPrivate;
        this.eventDesc = eventDesc;
        this.eventAvatar = eventAvatar;
        this.eventCanceled = eventCanceled;
        this.avatarCaption = avatarCaption;
        this.userId = userId;
        this.joint = joint;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }


    public JsonNode getLocation() {
        return location;
    }

    public void setLocation(JsonNode location) {
        this.location = location;
    }


    public String getOrganizedBy() {
        return organizedBy;
    }

    public void setOrganizedBy(String organizedBy) {
        this.organizedBy = organizedBy;
    }

    public Date getEventStartDate() {
        return eventStartDate;
    }

    public void setEventStartDate(Date eventStartDate) {
        this.eventStartDate = eventStartDate;
    }

    public Date getEventEndDate() {
        return eventEndDate;
    }

    public void setEventEndDate(Date eventEndDate) {
        this.eventEndDate = eventEndDate;
    }

    public String getEventStartTime() {
        return eventStartTime;
    }

    public void setEventStartTime(String eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public String getEventEndTime() {
        return eventEndTime;
    }

    public void setEventEndTime(String eventEndTime) {
        this.eventEndTime = eventEndTime;
    }

    public Integer getNumberOfAttendees() {
        return numberOfAttendees;
    }

    public void setNumberOfAttendees(Integer numberOfAttendees) {
        this.numberOfAttendees = numberOfAttendees;
    }

    public Integer getEventComments() {
        return eventComments;
    }

    public void setEventComments(Integer eventComments) {
        this.eventComments = eventComments;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getRepeatable() {
        return repeatable;
    }

    public void setRepeatable(String repeatable) {
        this.repeatable = repeatable;
    }

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public Integer getFrequency() {
        return frequency;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
    }

    public Integer getLimitAttendee() {
        return limitAttendee;
    }

    public void setLimitAttendee(Integer limitAttendee) {
        this.limitAttendee = limitAttendee;
    }

    public String getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public String getEventAvatar() {
        return eventAvatar;
    }

    public void setEventAvatar(String eventAvatar) {
        this.eventAvatar = eventAvatar;
    }

    public Date getEventCanceled() {
        return eventCanceled;
    }

    public void setEventCanceled(Date eventCanceled) {
        this.eventCanceled = eventCanceled;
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

    public Integer getJoint() {
        return joint;
    }

    public void setJoint(Integer joint) {
        this.joint = joint;
    }

    @Override
    public String toString() {
        // A new formatter per call keeps each SimpleDateFormat, which is not thread-safe, confined
        // to one call; it uses the default time zone, and yyyy-MM-dd drops the time of day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        // Formatting fails with NullPointerException when eventStartDate or eventEndDate is null,
        // before any later field is read. Number fields are wrapped in quotes like text fields, so
        // a limit of 5 prints as "5".
        String event = "{\"eventName\" : \"" + eventName + "\" ,\"location\" : " + location + " ,\"organizedBy\" : \"" + organizedBy + "\" ,\"eventStartDate\" : \"" + format.format(eventStartDate) + "\" ,\"eventEndDate\" : \"" + format.format(eventEndDate) + "\" ,\"eventStartTime\" : \"" + eventStartTime;
        String result = "";
        // The conditions below always hold; the result is the whole JSON text, with "null" for a
        // missing cancellation date.
        if (event != null && eventStartTime + "\" ,\"eventEndTime\" : \"" + eventEndTime != null
                && eventEndTime + "\" ,\"numberOfAttendees\" : \"" + numberOfAttendees + "\" ,\"eventComments\" : \"" + eventComments + "\" ,\"eventId\" : \"" + eventId + "\" ,\"repeatable\" : \"" + repeatable + "\" ,\"times\" : \"" + times + "\" ,\"frequency\" : \"" + frequency + "\" ,\"limitAttendee\" : \"" + limitAttendee + "\" ,\"isPrivate\" : \"" + isPrivate + "\" ,\"eventDesc\" : \"" + eventDesc != null
                && eventDesc + "\" ,\"eventAvatar\" : \"" + eventAvatar != null
                && eventAvatar + "\" ,\"eventCanceled\" : \"" + eventCanceled != null) {
            if (eventCanceled == null || eventCanceled.toString() != "\"null\"") {
                // Appends the remaining fields in a fixed order and closes the brace. A null text
                // or number field prints as "null" in quotes, while a null cancellation date is
                // turned into the same quoted text by the conditional, since it cannot be
                // formatted.
                result = event + "\" ,\"eventEndTime\" : \"" + eventEndTime + "\" ,\"numberOfAttendees\" : \"" + numberOfAttendees + "\" ,\"eventComments\" : \"" + eventComments + "\" ,\"eventId\" : \"" + eventId + "\" ,\"repeatable\" : \"" + repeatable + "\" ,\"times\" : \"" + times + "\" ,\"frequency\" : \"" + frequency + "\" ,\"limitAttendee\" : \"" + limitAttendee + "\" ,\"isPrivate\" : \"" + isPrivate + "\" ,\"eventDesc\" : \"" + eventDesc
                        + "\" ,\"eventAvatar\" : \"" + eventAvatar + "\" ,\"eventCanceled\" : \"" + (eventCanceled == null ? null : format.format(eventCanceled)) + "\" ,\"avatarCaption\" : \"" + avatarCaption + "\" ,\"userId\" : \"" + userId + "\" ,\"joint\" : \"" + joint + "\" }";
            }
        }
        return result;
    }

    @Override
    public int compareTo(Event event) {
        // Compares the other event's start date to this one's, which reverses natural order: if
        // this event starts later, the result is negative and it sorts first. A null start date on
        // either event throws NullPointerException.
        return event.getEventStartDate().compareTo(this.eventStartDate);
    }
}
