/*
 * Read-only holder for the exp, iss, data, jti and iat values. Each field has only a getter and
 * nothing in this class assigns them, so they stay 0 or null unless set from outside.
 */
package com.solrelin.health.model;

public class Account {

    private long exp;
    private String iss;
    private String data;
    private String jti;
    private String iat;

    public long getExp() {
        return exp;
    }

    public String getIss() {
        return iss;
    }

    public String getData() {
        return data;
    }

    public String getJti() {
        return jti;
    }

    public String getIat() {
        return iat;
    }
}
