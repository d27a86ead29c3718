/*
 * Holds the cusId and membId strings through getters only; nothing in this class assigns them.
 */
package com.solrelin.health.model;

public class Login {

    private String cusId;
    private String membId;

    public String getCusId() {
        return cusId;
    }

    public String getMembId() {
        return membId;
    }
}
