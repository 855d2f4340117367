/*
 * Holds one rating with the rater's display data as plain nullable fields and orders ratings by
 * rateDate so that a sort puts the newest first. Setters store values without checks, and nothing
 * is derived.
 */
package com.taldadex.hamro.data.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A rating one user gave another (RateService/RATES). Sorted by rate date, newest first.
 */
public class Rate implements Serializable, Comparable<Rate> {

    private static final long serialVersionUID = 1795526713405069470L;

    Long ratingId;
    Long rateBy;
    Long userId;
    /**
     * Boxed, so it is null until set, and unboxing a null rate in arithmetic throws
     * NullPointerException.
     */
    Double rate;
    String comment;
    String userName;
    String avatar;
    String location;
    Integer gender;
    /**
     * A java.util.Date, which is mutable; the getter returns this same object, so changing it
     * changes this rating's place in any later sort.
     */
    Date rateDate;

    public Rate() {
    }

    public Long getRatingId() {
        return ratingId;
    }

    public void setRatingId(Long ratingId) {
        this.ratingId = ratingId;
    }

    public Long getRateBy() {
        return rateBy;
    }

    public void setRateBy(Long rateBy) {
        this.rateBy = rateBy;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

    public Date getRateDate() {
        return rateDate;
    }

    public void setRateDate(Date rateDate) {
        this.rateDate = rateDate;
    }

    @Override
    public int compareTo(Rate o) {
        // Swapping the operands reverses the natural date order. Example: this at 1000 ms and o at
        // 2000 ms gives 2000 compared with 1000, a positive result, so this sorts after o and the
        // newer one comes first. Both rateDate values must be set, since a null on either side
        // throws NullPointerException.
        return o.getRateDate().compareTo(this.rateDate);
    }
}
