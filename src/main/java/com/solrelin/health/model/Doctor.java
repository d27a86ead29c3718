/*
 * Holds one doctor's listing details behind plain accessors. It implements Serializable so an
 * instance can travel whole, for example as an Intent extra, to the screen that places the call.
 * Every field is a String, int or boolean, so serialization needs nothing more.
 */
package com.solrelin.health.model;

import java.io.Serializable;

/**
 * A doctor for video interviews, as the doctor list gives it; handed to the connect screen.
 */
public class Doctor implements Serializable {
    private String id;
    private String name;
    private String department;
    private String job;
    private String header;
    /** The doctor's video equipment number, the one a call dials. */
    private String equipment;
    /** 1 online. */
    private int status;
    /**
     * Set through setOnline apart from status; this class does not keep the two in step.
     */
    private boolean online;
    private String time;
    private String detail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    /**
     * Starts at 0 when the list gave none, so an unset status never reads as the online value.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
