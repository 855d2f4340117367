/*
 * Holds a user's profile as 23 nullable fields, each behind a plain getter and setter. Setters
 * store values without checks, and no field is derived from another. An instance starts with every
 * field null and is filled one setter at a time, so a reader must be ready for any field to be
 * missing.
 */
package com.taldadex.hamro.data.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's full profile (UserService/USER/PROFILE). friend is non-zero when the viewer and the
 * user are friends.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = -7325083961905563358L;

    /**
     * Boxed like every field here, so it reads null until set rather than 0.
     */
    Long user_id;
    String first_name;
    String last_name;
    String avatar;
    String location;
    /**
     * Integer here, while User and UserRoom hold gender as a String, so moving the value between
     * them needs a conversion.
     */
    Integer gender;
    /**
     * A mutable java.util.Date returned as the same object, so a caller that changes the returned
     * date changes this profile too.
     */
    Date birth_date;
    String about;
    String occupation;
    String education;
    /**
     * Both languages are Integer values, and nothing in this class maps them to text or limits
     * their range.
     */
    Integer language;
    Integer sec_language;
    /**
     * interests, places and experience are free strings that this class neither splits nor checks.
     */
    String interests;
    String places;
    String experience;
    /**
     * Boxed, so a test such as friend != 0 throws NullPointerException while the field is still
     * null.
     */
    Integer friend;
    /**
     * The email is stored as given, with no format check.
     */
    String email;
    String shareables;
    /**
     * pet, kids, smoke, car and transport are Integer values, and the setters accept any value,
     * including null and negatives.
     */
    Integer pet;
    Integer kids;
    Integer smoke;
    Integer car;
    Integer transport;

    /**
     * The only constructor, so every profile begins with all 23 fields null.
     */
    public UserInfo() {
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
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

    public Date getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(Date birth_date) {
        this.birth_date = birth_date;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public Integer getLanguage() {
        return language;
    }

    public void setLanguage(Integer language) {
        this.language = language;
    }

    public Integer getSec_language() {
        return sec_language;
    }

    public void setSec_language(Integer sec_language) {
        this.sec_language = sec_language;
    }

    public String getInterests() {
        return interests;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public String getPlaces() {
        return places;
    }

    public void setPlaces(String places) {
        this.places = places;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public Integer getFriend() {
        return friend;
    }

    public void setFriend(Integer friend) {
        this.friend = friend;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getShareables() {
        return shareables;
    }

    public void setShareables(String shareables) {
        this.shareables = shareables;
    }

    public Integer getPet() {
        return pet;
    }

    public void setPet(Integer pet) {
        this.pet = pet;
    }

    public Integer getKids() {
        return kids;
    }

    public void setKids(Integer kids) {
        this.kids = kids;
    }

    public Integer getSmoke() {
        return smoke;
    }

    public void setSmoke(Integer smoke) {
        this.smoke = smoke;
    }

    public Integer getCar() {
        return car;
    }

    public void setCar(Integer car) {
        this.car = car;
    }

    public Integer getTransport() {
        return transport;
    }

    public void setTransport(Integer transport) {
        this.transport = transport;
    }
}
