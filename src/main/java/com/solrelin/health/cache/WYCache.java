/*
 * Keeps one shared in-memory copy of a set of string values, each stored in WYSp under a key
 * spelled exactly like its field name. Reads are lazy: a getter loads from WYSp only when
 * TextUtil.isEmpty rejects the cached field. Setters write to WYSp before updating the field.
 * getInstance creates the object on first use, and clear drops the shared reference so that the
 * next getInstance builds a new object whose initializers call every getter again.
 */
package com.solrelin.health.cache;

import com.bridarix.util.TextUtil;
import com.solrelin.health.service.ChatService;

public class WYCache {
    /**
     * Never assigned in this class, so it stays null until a caller sets it. A new instance built
     * after clear starts out null again.
     */
    public ChatService chatService;
    /**
     * Static, so clear changes what every later getInstance returns but leaves alone the
     * references callers already hold.
     */
    private static WYCache INSTANCE = null;

    /**
     * The first call constructs the object, which also runs every field initializer below. Later
     * calls return that same object until clear is called.
     */
    public static WYCache getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WYCache();
        }
        return INSTANCE;
    }

    /**
     * Only nulls the static reference. This object keeps its fields and still works for anyone
     * holding it.
     */
    public void clear() {
        INSTANCE = null;
    }

    /**
     * Starts at -1 and, unlike the string fields, is never read from or written to WYSp, so every
     * new instance starts at -1 again.
     */
    public int lastLoadDate = -1;

    /**
     * Initializers run in declaration order during construction, and each one calls its own getter
     * while the field still holds Java's default null. Whatever the getter's WYSp lookup returns
     * then becomes the field's value.
     */
    public String cusId = getCusId();
    public String cusName = getCusName();
    public String cusZp = getCusZp();
    public String cusZpSmall = getCusZpSmall();
    public String fetusDays = getFetusDays();
    public String fetusWeek = getFetusWeek();
    public String fetusWeekDay = getFetusWeekDay();
    public String fetusWight = getFetusWight();
    public String fetusHeight = getFetusHeight();
    public String birthDays = getBirthDays();
    public String testDate = getTestDate();
    public String testPrompt = getTestPrompt();
    public String testContent = getTestContent();
    public String testNotice = getTestNotice();
    public String hospital = getHospital();
    public String testName = getTestName();
    public String testPhone = getTestPhone();
    public String testYunzhou = getTestYunzhou();

    /**
     * Returns the cached value unless TextUtil.isEmpty rejects it, and only then reads WYSp,
     * passing an empty string as the default. Once the field is non-empty it is never re-read, so
     * a value changed in WYSp by other code is not seen until clear and a new instance. Every
     * getter below follows this pattern with its own key.
     */
    public String getCusId() {
        if (TextUtil.isEmpty(cusId)) {
            // This key literal must match the one in the setter; renaming only one of them splits
            // the stored entry.
            cusId = WYSp.getString("cusId", "");
        }
        return cusId;
    }

    /**
     * Writes storage first and the field second. After an empty value is stored, the getter goes
     * back to WYSp on each call. All setters below work the same way.
     */
    public void setCusId(String cusId) {
        WYSp.putString("cusId", cusId);
        this.cusId = cusId;
    }

    public String getCusName() {
        if (TextUtil.isEmpty(cusName)) {
            cusName = WYSp.getString("cusName", "");
        }
        return cusName;
    }

    public void setCusName(String cusName) {
        WYSp.putString("cusName", cusName);
        this.cusName = cusName;
    }

    public String getCusZp() {
        if (TextUtil.isEmpty(cusZp)) {
            cusZp = WYSp.getString("cusZp", "");
        }
        return cusZp;
    }

    public void setCusZp(String cusZp) {
        WYSp.putString("cusZp", cusZp);
        this.cusZp = cusZp;
    }

    public String getCusZpSmall() {
        if (TextUtil.isEmpty(cusZpSmall)) {
            cusZpSmall = WYSp.getString("cusZpSmall", "");
        }
        return cusZpSmall;
    }

    public void setCusZpSmall(String cusZpSmall) {
        WYSp.putString("cusZpSmall", cusZpSmall);
        this.cusZpSmall = cusZpSmall;
    }

    public String getFetusDays() {
        if (TextUtil.isEmpty(fetusDays)) {
            fetusDays = WYSp.getString("fetusDays", "");
        }
        return fetusDays;
    }

    public void setFetusDays(String fetusDays) {
        WYSp.putString("fetusDays", fetusDays);
        this.fetusDays = fetusDays;
    }

    public String getFetusWeek() {
        if (TextUtil.isEmpty(fetusWeek)) {
            fetusWeek = WYSp.getString("fetusWeek", "");
        }
        return fetusWeek;
    }

    public void setFetusWeek(String fetusWeek) {
        WYSp.putString("fetusWeek", fetusWeek);
        this.fetusWeek = fetusWeek;
    }

    public String getFetusWeekDay() {
        if (TextUtil.isEmpty(fetusWeekDay)) {
            fetusWeekDay = WYSp.getString("fetusWeekDay", "");
        }
        return fetusWeekDay;
    }

    public void setFetusWeekDay(String fetusWeekDay) {
        WYSp.putString("fetusWeekDay", fetusWeekDay);
        this.fetusWeekDay = fetusWeekDay;
    }

    public String getFetusWight() {
        if (TextUtil.isEmpty(fetusWight)) {
            fetusWight = WYSp.getString("fetusWight", "");
        }
        return fetusWight;
    }

    public void setFetusWight(String fetusWight) {
        WYSp.putString("fetusWight", fetusWight);
        this.fetusWight = fetusWight;
    }

    public String getFetusHeight() {
        if (TextUtil.isEmpty(fetusHeight)) {
            fetusHeight = WYSp.getString("fetusHeight", "");
        }
        return fetusHeight;
    }

    public void setFetusHeight(String fetusHeight) {
        WYSp.putString("fetusHeight", fetusHeight);
        this.fetusHeight = fetusHeight;
    }

    public String getBirthDays() {
        if (TextUtil.isEmpty(birthDays)) {
            birthDays = WYSp.getString("birthDays", "");
        }
        return birthDays;
    }

    public void setBirthDays(String birthDays) {
        WYSp.putString("birthDays", birthDays);
        this.birthDays = birthDays;
    }

    public String getTestDate() {
        if (TextUtil.isEmpty(testDate)) {
            testDate = WYSp.getString("testDate", "");
        }
        return testDate;
    }

    public void setTestDate(String testDate) {
        WYSp.putString("testDate", testDate);
        this.testDate = testDate;
    }

    public String getTestPrompt() {
        if (TextUtil.isEmpty(testPrompt)) {
            testPrompt = WYSp.getString("testPrompt", "");
        }
        return testPrompt;
    }

    public void setTestPrompt(String testPrompt) {
        WYSp.putString("testPrompt", testPrompt);
        this.testPrompt = testPrompt;
    }

    public String getTestContent() {
        if (TextUtil.isEmpty(testContent)) {
            testContent = WYSp.getString("testContent", "");
        }
        return testContent;
    }

    public void setTestContent(String testContent) {
        WYSp.putString("testContent", testContent);
        this.testContent = testContent;
    }

    public String getTestNotice() {
        if (TextUtil.isEmpty(testNotice)) {
            testNotice = WYSp.getString("testNotice", "");
        }
        return testNotice;
    }

    public void setTestNotice(String testNotice) {
        WYSp.putString("testNotice", testNotice);
        this.testNotice = testNotice;
    }

    public String getHospital() {
        if (TextUtil.isEmpty(hospital)) {
            hospital = WYSp.getString("hospital", "");
        }
        return hospital;
    }

    public void setHospital(String hospital) {
        WYSp.putString("hospital", hospital);
        this.hospital = hospital;
    }

    public String getTestName() {
        if (TextUtil.isEmpty(testName)) {
            testName = WYSp.getString("testName", "");
        }
        return testName;
    }

    public void setTestName(String testName) {
        WYSp.putString("testName", testName);
        this.testName = testName;
    }

    public String getTestPhone() {
        if (TextUtil.isEmpty(testPhone)) {
            testPhone = WYSp.getString("testPhone", "");
        }
        return testPhone;
    }

    public void setTestPhone(String testPhone) {
        WYSp.putString("testPhone", testPhone);
        this.testPhone = testPhone;
    }

    public String getTestYunzhou() {
        if (TextUtil.isEmpty(testYunzhou)) {
            testYunzhou = WYSp.getString("testYunzhou", "");
        }
        return testYunzhou;
    }

    /**
     * Last persisted value. A new value needs its own initializer, key, getter and setter in this
     * same pattern, or it is not loaded at construction.
     */
    public void setTestYunzhou(String testYunzhou) {
        WYSp.putString("testYunzhou", testYunzhou);
        this.testYunzhou = testYunzhou;
    }
}
