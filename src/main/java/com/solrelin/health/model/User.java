/*
 * Carries the account fields that the sign-in and sign-up screens fill step by step. Being
 * Serializable, it rides between them as the "user" extra that ActivitySwitcher.gotoActivity puts
 * on the Intent. CommonAsyncTask.expired also refills username, password and timestamp from stored
 * values, so a lapsed token can be followed by a fresh login.
 */
package com.solrelin.health.model;

import android.widget.CheckBox;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The account being signed in or registered, handed between the sign-up screens.
 */
public class User implements Serializable {
    private String username;
    private String password;
    private String oldPhone;
    private String captcha;
    /**
     * Set by CommonAsyncTask.expired to System.currentTimeMillis() when it prepares a new login.
     */
    private long timestamp;
    private String cusName;
    private String birthday;
    private String dueDate;
    /**
     * Weeks and extra days are kept apart as ints, both 0 when unset.
     */
    private int gestationalWeek;
    private int gestationalWeekDay;
    private String hosPhone;
    /**
     * Transient because CheckBox views are not Serializable. After a User is deserialized its
     * field initializer does not run, so this map is null on the receiving side and must be set
     * again before use.
     */
    private transient Map<String, CheckBox> map = new HashMap<String, CheckBox>();

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOldPhone() {
        return oldPhone;
    }

    public void setOldPhone(String oldPhone) {
        this.oldPhone = oldPhone;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCusName() {
        return cusName;
    }

    public void setCusName(String cusName) {
        this.cusName = cusName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public int getGestationalWeek() {
        return gestationalWeek;
    }

    public void setGestationalWeek(int gestationalWeek) {
        this.gestationalWeek = gestationalWeek;
    }

    public int getGestationalWeekDay() {
        return gestationalWeekDay;
    }

    public void setGestationalWeekDay(int gestationalWeekDay) {
        this.gestationalWeekDay = gestationalWeekDay;
    }

    public String getHosPhone() {
        return hosPhone;
    }

    public void setHosPhone(String hosPhone) {
        this.hosPhone = hosPhone;
    }

    public Map<String, CheckBox> getMap() {
        return map;
    }

    public void setMap(Map<String, CheckBox> map) {
        this.map = map;
    }
}
