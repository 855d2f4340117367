/*
 * Holds one city record as four boxed fields behind plain getters and setters, with no checks and
 * nothing derived, so any field can be null until it is set.
 */
package com.taldadex.hamro.data.model;

import java.io.Serializable;

/**
 * A city of a province, built from the province's string array.
 */
public class City implements Serializable {

    /**
     * Fixes the serialized form's version; changing it makes instances serialized under the old
     * value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 2249808457123986515L;

    Long city_id;
    String city_name;
    Long province_id;
    Integer status;

    public City() {
    }

    public Long getCity_id() {
        return city_id;
    }

    public void setCity_id(Long city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public Long getProvince_id() {
        return province_id;
    }

    public void setProvince_id(Long province_id) {
        this.province_id = province_id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
