/*
 * Holds one comment, with its author's display data, as plain nullable fields, and gives comments
 * a natural order by comment_date. A list of comments can be sorted directly with Collections.sort
 * or List.sort. Each setter stores what it is given without checks, and nothing is derived from
 * other fields.
 */
package com.taldadex.hamro.data.model;

import java.io.Serializable;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A comment on an event or a memorial. Sorted by comment date, oldest first, so new comments come
 * last.
 */
public class Comment implements Serializable, Comparable<Comment> {

    /**
     * Fixes the serialized form's version; a different value on the reading side rejects the
     * stream with InvalidClassException.
     */
    private static final long serialVersionUID = 8127342370925441866L;

    Long event_comment_id;
    Long event_id;
    Long user_id;
    Long reply_to_comment;
    String user_name;
    String user_avatar;
    String user_comment;
    String location;
    Integer likes;
    Integer gender;
    /**
     * The date is a Timestamp, which keeps nanoseconds, while the time of day sits apart in
     * comment_time and plays no part in ordering.
     */
    Timestamp comment_date;
    Time comment_time;

    public Comment() {
    }

    public Long getEvent_comment_id() {
        return event_comment_id;
    }

    public void setEvent_comment_id(Long event_comment_id) {
        this.event_comment_id = event_comment_id;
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

    public Long getReply_to_comment() {
        return reply_to_comment;
    }

    public void setReply_to_comment(Long reply_to_comment) {
        this.reply_to_comment = reply_to_comment;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getUser_comment() {
        return user_comment;
    }

    public void setUser_comment(String user_comment) {
        this.user_comment = user_comment;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Timestamp getComment_date() {
        return comment_date;
    }

    public void setComment_date(Timestamp comment_date) {
        this.comment_date = comment_date;
    }

    public Time getComment_time() {
        return comment_time;
    }

    public void setComment_time(Time comment_time) {
        this.comment_time = comment_time;
    }

    @Override
    public int compareTo(Comment o) {
        // Uses Timestamp's own compareTo, so nanoseconds count. Example: a comment at 1000 ms
        // against one at 2000 ms gives a negative result, so the first sorts ahead of the second.
        // Equal dates give 0, and the stable List.sort then keeps their earlier order. Both
        // comments need comment_date set, since a null one throws NullPointerException while
        // sorting.
        return this.comment_date.compareTo(o.getComment_date());
    }
}
