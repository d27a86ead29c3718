/*
 * Read-only record of five strings (jbjg, jbsc, ysjg, ysbc, khye), an int kysc, a boolean ok and
 * an svId string. No setter or constructor assigns them, so they stay null, 0 or false unless set
 * from outside this class.
 */
package com.solrelin.health.model;

public class Video {

    private String jbjg;
    private String jbsc;
    private String ysjg;
    private String ysbc;
    private String khye;
    private int kysc;
    private boolean ok;
    private String svId;

    public String getJbjg() {
        return jbjg;
    }

    public String getJbsc() {
        return jbsc;
    }

    public String getYsjg() {
        return ysjg;
    }

    public String getYsbc() {
        return ysbc;
    }

    public String getKhye() {
        return khye;
    }

    public int getKysc() {
        return kysc;
    }

    public boolean isOk() {
        return ok;
    }

    public String getSvId() {
        return svId;
    }
}
