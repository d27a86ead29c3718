/*
 * Mutable record of one check: start and end stamps as longs, a string, an int count, a length in
 * minutes, a list of TdData tallies and a week number. Every field has a plain getter and setter.
 */
package com.solrelin.health.model;

import java.util.List;

public class Taidong {

    /**
     * 胎动检测开始时间
     * **/
    private long tdJckssjStamp;
    /**
     * 胎动检测结束时间
     * **/
    private long tdJcjssjStamp;
    /**
     * 胎动检测
     * **/
    private String tdTdsj;
    /**
     * 胎动次数
     * **/
    private int fmoveTimes;
    /**
     * 检测时长(分钟)
     * **/
    private int timeFrame;
    /**
     * 胎动数据
     * **/
    private List<TdData> tdData;
    /**
     * 孕周
     * **/
    private int gestationalWeek;

    public long getTdJckssjStamp() {
        return tdJckssjStamp;
    }

    public void setTdJckssjStamp(long tdJckssjStamp) {
        this.tdJckssjStamp = tdJckssjStamp;
    }

    public long getTdJcjssjStamp() {
        return tdJcjssjStamp;
    }

    public void setTdJcjssjStamp(long tdJcjssjStamp) {
        this.tdJcjssjStamp = tdJcjssjStamp;
    }

    public String getTdTdsj() {
        return tdTdsj;
    }

    public void setTdTdsj(String tdTdsj) {
        this.tdTdsj = tdTdsj;
    }

    public int getFmoveTimes() {
        return fmoveTimes;
    }

    public void setFmoveTimes(int fmoveTimes) {
        this.fmoveTimes = fmoveTimes;
    }

    /**
     * timeFrame is stored on its own and is never derived from the two stamps. Anyone setting the
     * stamps must keep it consistent.
     */
    public int getTimeFrame() {
        return timeFrame;
    }

    public void setTimeFrame(int timeFrame) {
        this.timeFrame = timeFrame;
    }

    /**
     * Returns the stored list itself, so callers share it and can change it. It is null until
     * setTdData runs.
     */
    public List<TdData> getTdData() {
        return tdData;
    }

    public void setTdData(List<TdData> tdData) {
        this.tdData = tdData;
    }

    public int getGestationalWeek() {
        return gestationalWeek;
    }

    public void setGestationalWeek(int gestationalWeek) {
        this.gestationalWeek = gestationalWeek;
    }
}
