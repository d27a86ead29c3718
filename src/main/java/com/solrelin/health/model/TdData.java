/*
 * Tally for one date of morning, nooning, evening and all-day counts, plus the date string; every
 * field has a plain getter and setter.
 */
package com.solrelin.health.model;

public class TdData {

    private String testDate;
    private int morningTimes;
    private int nooningTimes;
    private int eveningTimes;
    /**
     * allDayTimes is stored, not summed from the other three counts. Changing a part count leaves
     * it as it was, so callers must update it themselves.
     */
    private int allDayTimes;

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public int getMorningTimes() {
        return morningTimes;
    }

    public void setMorningTimes(int morningTimes) {
        this.morningTimes = morningTimes;
    }

    public int getNooningTimes() {
        return nooningTimes;
    }

    public void setNooningTimes(int nooningTimes) {
        this.nooningTimes = nooningTimes;
    }

    public int getEveningTimes() {
        return eveningTimes;
    }

    public void setEveningTimes(int eveningTimes) {
        this.eveningTimes = eveningTimes;
    }

    public int getAllDayTimes() {
        return allDayTimes;
    }

    public void setAllDayTimes(int allDayTimes) {
        this.allDayTimes = allDayTimes;
    }
}
