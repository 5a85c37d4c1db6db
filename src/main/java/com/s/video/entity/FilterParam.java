/*
 * Holds a gender code and a location flag for filtering.
 */
package com.s.video.entity;

public class FilterParam {

    /**
     * Boxed Integer, so it can be null, which a primitive int could not be; auto-unboxing a null
     * value throws NullPointerException.
     */
    private Integer gender;
    private boolean locationFlag;

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public boolean isLocationFlag() {
        return locationFlag;
    }

    public void setLocationFlag(boolean locationFlag) {
        this.locationFlag = locationFlag;
    }
}
