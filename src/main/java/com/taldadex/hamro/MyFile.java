/*
 * Holds one file record as a plain data object with a no-argument constructor and getters and
 * setters. It is Serializable so it can be passed in a Bundle or an Intent extra. Every field uses
 * a boxed or reference type, so any value may be null when it was never set.
 */
package com.taldadex.hamro;

import java.io.Serializable;
import java.util.Date;

/**
 * A file in a user's gallery or a memorial image. type holds a FileTypes value and status a
 * GalleryStatus value.
 */
public class MyFile implements Serializable {

    /**
     * A fixed serial version keeps already-serialized copies readable after the class changes.
     * Changing it makes those copies fail to deserialize.
     */
    private static final long serialVersionUID = 5530164816624904337L;

    /**
     * Wrapper types let an absent value stay null instead of becoming 0.
     */
    Long id;
    String name;
    String caption;
    String type;
    Integer status;
    Long createdBy;
    Date createdOn;
    Integer size;

    public MyFile() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
