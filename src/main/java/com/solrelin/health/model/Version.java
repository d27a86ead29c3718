/*
 * Three strings, valEnName, valZhName and valValue. Each setter only stores its value and accepts
 * null, and each getter only returns it, with no conversion between the two name fields.
 */
package com.solrelin.health.model;

public class Version {

    private String valEnName;
    private String valZhName;
    private String valValue;

    public void setValEnName(String valEnName) {
        this.valEnName = valEnName;
    }

    public void setValZhName(String valZhName) {
        this.valZhName = valZhName;
    }

    public void setValValue(String valValue) {
        this.valValue = valValue;
    }

    public String getValEnName() {
        return valEnName;
    }

    public String getValZhName() {
        return valZhName;
    }

    public String getValValue() {
        return valValue;
    }
}
