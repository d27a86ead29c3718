/*
 * Three strings, valEnName, valValue and valZhName, with plain getters and setters. Version
 * declares the same three fields, but the classes are unrelated types, so one cannot be passed
 * where the other is expected.
 */
package com.solrelin.health.model;

public class RiskFactors {

    private String valEnName;
    private String valValue;
    private String valZhName;

    public String getValEnName() {
        return valEnName;
    }

    public void setValEnName(String valEnName) {
        this.valEnName = valEnName;
    }

    public String getValValue() {
        return valValue;
    }

    public void setValValue(String valValue) {
        this.valValue = valValue;
    }

    public String getValZhName() {
        return valZhName;
    }

    public void setValZhName(String valZhName) {
        this.valZhName = valZhName;
    }
}
