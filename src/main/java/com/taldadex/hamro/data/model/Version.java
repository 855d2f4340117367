/*
 * Serializable record of an application version: id, numeric code, display name, status code, date
 * and note, with plain accessors. toString renders the fields as JSON-like text and dereferences
 * versionDate, so a Version needs a date before it is printed.
 */
package com.taldadex.hamro.data.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Version implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized Version objects readable. Changing it
     * makes those objects fail to deserialize.
     */
    private static final long serialVersionUID = -8903927780047200436L;

    Long versionId;
    Integer versionCode;
    String versionName;
    Integer versionStatus;
    Date versionDate;
    String versionNote;

    /**
     * The no-argument constructor leaves every field null, so toString fails until versionDate is
     * set.
     */
    public Version() {
    }

    /**
     * The parameters follow the field order, and each value is stored as passed, without
     * validation.
     */
    public Version(Long versionId, Integer versionCode, String versionName, Integer versionStatus, Date versionDate, String versionNote) {
        this.versionId = versionId;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.versionStatus = versionStatus;
        this.versionDate = versionDate;
        this.versionNote = versionNote;
    }

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Integer getVersionStatus() {
        return versionStatus;
    }

    public void setVersionStatus(Integer versionStatus) {
        this.versionStatus = versionStatus;
    }

    public Date getVersionDate() {
        return versionDate;
    }

    public void setVersionDate(Date versionDate) {
        this.versionDate = versionDate;
    }

    public String getVersionNote() {
        return versionNote;
    }

    public void setVersionNote(String versionNote) {
        this.versionNote = versionNote;
    }

    @Override
    public String toString() {
        // A new SimpleDateFormat is built on each call because that class keeps mutable state and
        // cannot be shared safely between threads. format throws NullPointerException when
        // versionDate is null.
        SimpleDateFormat dateFrm = new SimpleDateFormat("yyyy-MM-dd");
        // versionCode is written as a bare number while the other values are quoted. For example,
        // code 12 and name 1.2 give "versionCode" : 12 ,"versionName" : "1.2". A null prints as
        // null, bare or quoted to match its field.
        return "{"+
                "\"versionId\" : " + "\"" + versionId + "\"" +
                " ,\"versionCode\" : " + versionCode +
                " ,\"versionName\" : " + "\"" + versionName + "\"" +
                " ,\"versionDate\" : " + "\"" + dateFrm.format(versionDate) + "\"" +
                " ,\"versionStatus\" : " + "\"" + versionStatus + "\"" +
                " ,\"versionNote\" : " + "\"" + versionNote + "\"" +
                " }";
    }
}
