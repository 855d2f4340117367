/*
 * Extends the inherited friendship data with the other user's name, avatar, location and gender,
 * each kept as a nullable field behind a plain getter and setter. It adds no behaviour of its own.
 */
package com.taldadex.hamro.data.model;

/**
 * A friendship row with the other user's profile (FriendService/FRIENDS/USER and
 * FRIENDS/REQUESTS/USER).
 */
public class Friend extends Friendship {

    /**
     * Each class in a hierarchy carries its own serialVersionUID, so this one versions only the
     * fields declared here.
     */
    private static final long serialVersionUID = -2650911297415931178L;

    String first_name;
    String last_name;
    String avatar;
    String location;
    /**
     * Here gender is an Integer, while User and UserRoom keep it as a String, so copying between
     * them needs a conversion.
     */
    Integer gender;

    public Friend() {
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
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
}
