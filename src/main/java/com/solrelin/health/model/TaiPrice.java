/*
 * Read-only pair of an int mode and a float value; nothing here assigns either one.
 */
package com.solrelin.health.model;

public class TaiPrice {

    private int mode;
    private float value;

    public int getMode() {
        return mode;
    }

    public float getValue() {
        return value;
    }
}
