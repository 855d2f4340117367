/*
 * Holds one event participant as plain mutable fields, all null until set, read and written
 * through getters and setters or directly by code in the same package. Serializable lets a whole
 * instance be passed as one value, and compareTo orders attendees by attend_date alone.
 */
package com.taldadex.hamro.data.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A participant of an event (EventService/ATTENDEES). Sorted by attend date, newest first.
 */
public class Attendee implements Serializable, Comparable<Attendee> {

    private static final long serialVersionUID = -4903715537862134077L;

    Long attendee_id;
    Long event_id;
    Long user_id;
    String user_name;
    String avatar;
    String location;
    Integer gender;
    Integer status;
    Date attend_date;

    public Attendee() {
    }

    public Long getAttendee_id() {
        return attendee_id;
    }

    public void setAttendee_id(Long attendee_id) {
        this.attendee_id = attendee_id;
    }

    public Long getEvent_id() {
        return event_id;
    }

    public void setEvent_id(Long event_id) {
        this.event_id = event_id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getAttend_date() {
        return attend_date;
    }

    public void setAttend_date(Date attend_date) {
        this.attend_date = attend_date;
    }

    @Override
    public int compareTo(Attendee o) {
        // The other attendee's date is compared against this one, which reverses Date's natural
        // order. If a is at time 200 and b at time 100, a.compareTo(b) compares 100 with 200 and
        // gives a negative value, so a sorts first. A null attend_date on either side throws
        // NullPointerException. Equal dates give 0 whatever the other fields hold.
        return o.getAttend_date().compareTo(this.attend_date);
    }
}
