/*
 * Holds one friendship request between a requester and a responder, with an integer status and a
 * request timestamp, and renders itself as a JSON-like string. It is Serializable so instances can
 * be written out whole; the fixed serialVersionUID must stay unchanged for previously serialized
 * data to load. One constructor sets every field including friendship_id; the other leaves
 * friendship_id null.
 */
package com.taldadex.hamro.data.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class Friendship implements Serializable {

    private static final long serialVersionUID = 2927891409178816692L;

    Long friendship_id;
    Long requester_id;
    Long responder_id;
    /**
     * Holds a plain Integer; no check ties it to the ids in FriendshipStatus.
     */
    Integer request_status;
    Timestamp request_date;

    public Long getFriendship_id() {
        return friendship_id;
    }

    public void setFriendship_id(Long friendship_id) {
        this.friendship_id = friendship_id;
    }


    public Long getRequester_id() {
        return requester_id;
    }

    public void setRequester_id(Long requester_id) {
        this.requester_id = requester_id;
    }

    public Long getResponder_id() {
        return responder_id;
    }

    public void setResponder_id(Long responder_id) {
        this.responder_id = responder_id;
    }

    public Integer getRequest_status() {
        return request_status;
    }

    public void setRequest_status(Integer request_status) {
        this.request_status = request_status;
    }

    public Timestamp getRequest_date() {
        return request_date;
    }

    public void setRequest_date(Timestamp request_date) {
        this.request_date = request_date;
    }

    @Override
    public String toString() {

        // Only the date part is printed; a request_date at any time of day prints as its
        // yyyy-MM-dd day in the default time zone.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

        String newTimestamp = null;
        if (request_date != null) {
            newTimestamp = dt.format(request_date);
        }

        // Every value is wrapped in quotes, so numbers become strings and a null field prints as
        // "null" in quotes, not as a JSON null.
        return "{ " +
                "\"friendship_id\" : \"" + friendship_id + "\" " +
                " ," + "\"requester_id\" : \"" + requester_id + "\" " +
                " ," + "\"responder_id\" : \"" + responder_id + "\" " +
                " ," + "\"request_date\" : \"" + newTimestamp + "\"" +
                " ," + "\"request_status\" : \"" + request_status + "\""
                + "}";
    }

    public Friendship() {
    }

    public Friendship(Long friendship_id, Long requester_id, Long responder_id, Integer request_status, Timestamp request_date) {
        this.friendship_id = friendship_id;
        this.requester_id = requester_id;
        this.responder_id = responder_id;
        this.request_status = request_status;
        this.request_date = request_date;    }

    /**
     * Leaves friendship_id null, for a friendship that has no id yet.
     */
    public Friendship (Long requester_id, Long responder_id, Integer request_status, Timestamp request_date) {
        this.requester_id = requester_id;
        this.responder_id = responder_id;
        this.request_status = request_status;
        this.request_date = request_date;    }
}
