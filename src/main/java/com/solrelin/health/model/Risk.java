/*
 * Selectable item with an index, value and name, whose type is meant to be TYPE_NOCHECKED (0) or
 * TYPE_CHECKED (1).
 */
package com.solrelin.health.model;

public class Risk {
    public static final int TYPE_NOCHECKED = 0;
    public static final int TYPE_CHECKED = 1;

    public int index;
    public String value;
    public String name;
    public int type;

    /**
     * Stores type exactly as given, without comparing it to the two constants.
     */
    public Risk(int index, String value, String name, int type) {
        this.index = index;
        this.value = value;
        this.name = name;
        this.type = type;
    }
}
