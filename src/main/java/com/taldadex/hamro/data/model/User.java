package com.taldadex.hamro.data.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

/**
 * A user cached locally for the inbox. userId is public because screens in other packages read it
 * directly; the other fields are read directly by UserDao_Impl.
 */
@Entity
public class User implements Serializable {

    private static final long serialVersionUID = 3841196017785521472L;

    String avatar;
    String location;
    /**
     * gender is stored as text here, unlike the Integer gender of Friend, Rate and UserInfo.
     */
    String gender;
    /**
     * Room can store a Date only through a TypeConverter registered for the database.
     */
    Date lastChange;
    /**
     * Without autoGenerate, a second insert with the same userId conflicts with the existing row,
     * and the insert's conflict strategy decides the outcome.
     */
    @PrimaryKey
    public Long userId;
    String firstName;
    String lastName;

    public User() {
    }

    /**
     * The argument order puts avatar first and userId fifth, so mixing up positional arguments
     * silently stores values in the wrong columns.
     */
    @Ignore
    public User(String avatar, String location, String gender, Date lastChange, Long userId, String firstName, String lastName) {
        this.avatar = avatar;
        this.location = location;
        this.gender = gender;
        this.lastChange = lastChange;
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Date getLastChange() {
        return lastChange;
    }

    public void setLastChange(Date lastChange) {
        this.lastChange = lastChange;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
