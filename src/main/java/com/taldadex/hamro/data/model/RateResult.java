/*
 * Serializable rating summary for one user: the average score, the number of ratings behind it and
 * the user id. Accessors and a JSON-like toString are its only behavior.
 */
package com.taldadex.hamro.data.model;

import java.io.Serializable;

public class RateResult implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances compatible. Changing it stops older
     * serialized RateResult objects from loading.
     */
    private static final long serialVersionUID = -5838782207821795343L;

    Double rateAverage;
    Integer rateCount;
    Long userId;

    public RateResult() {
    }

    public RateResult(Double rateAverage, Integer rateCount, Long userId) {
        this.rateAverage = rateAverage;
        this.rateCount = rateCount;
        this.userId = userId;
    }

    public Double getRateAverage() {
        return rateAverage;
    }

    public void setRateAverage(Double rateAverage) {
        this.rateAverage = rateAverage;
    }

    public Integer getRateCount() {
        return rateCount;
    }

    public void setRateCount(Integer rateCount) {
        this.rateCount = rateCount;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // rateAverage is written as a bare number, while rateCount and userId are quoted. For
        // example, a count of 3, an average of 4.5 and id 7 give {"rateCount" : "3" ,"rateAverage"
        // : 4.5 ,"userId" : "7" }. A null average prints as bare null.
        return "{"+
                "\"rateCount\" : " + "\"" + rateCount + "\"" +
                " ,\"rateAverage\" : " + rateAverage +
                " ,\"userId\" : " + "\"" + userId + "\"" +
                " }";
    }
}
