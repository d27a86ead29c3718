/*
 * Serializable record of many per-person values, mostly strings, with a few numbers (status, yqtz,
 * yqsg, blance), a java.io.File and two string arrays. Some fields have both a getter and a
 * setter. The others have only a getter, and nothing here assigns them, so they hold null or 0
 * unless filled from outside this class. No serialVersionUID is declared, so the JVM computes one
 * from the class shape. Adding, removing or retyping members therefore stops older serialized
 * copies from being read back.
 */
package com.solrelin.health.model;

import java.io.File;
import java.io.Serializable;

public class Customer implements Serializable{

    /**
     * Every cus-prefixed field in this class is getter-only; nothing here writes any of them.
     */
    private String cusHxyhwz;
    private String csrq;
    private String cusWlyhwz;
    private String xx;
    private String cusYqtz;
    private String cusJiu;
    private String cusMcyjsj;
    private String cusYan;
    /**
     * The int status starts at 0 and changes only through setStatus.
     */
    private int status;
    private String cusZyfysj;
    private String cusSg;
    private String num;
    private String cusXygy;
    private String cusTlfd;
    private String cusHycs;
    private String xm;
    private String gj;
    private String cusCjzs;
    private String cusCs;
    private String cusXynh;
    private String cusXyvh;
    private String cusJhnl;
    private String sjhm;
    private String cusTdkszs;
    private String cusHyzqyy;
    private String zjhm;
    private String cusYcs;
    /**
     * yqtz is a double with a getter and a setter. It is stored apart from the string cusYqtz, and
     * nothing in the class converts or copies one into the other.
     */
    private double yqtz;
    private String cusYdcxsj;
    /**
     * blance is a long with a getter only, so it reads 0 unless assigned outside this class.
     */
    private long blance;
    /**
     * yqsg is a settable double, kept separate from the strings sg and cusSg.
     */
    private double yqsg;
    private String ycq;
    private String cusXydy;
    private String chlyd;
    private String cc;
    private String hj;
    private String zq;
    private String yjl;
    private String jws;
    private String ycbs;
    private String mz;
    private String whcd;
    private String jzdz;
    private String hjlx;
    private String nl;
    private String sg;
    private String tz;
    private String zy;

    /**
     * nl, sg, tz and zy each have a matching getter and setter that store and return the value
     * with no checks.
     */
    public String getNl() {
        return nl;
    }

    public void setNl(String nl) {
        this.nl = nl;
    }

    public String getSg() {
        return sg;
    }

    public void setSg(String sg) {
        this.sg = sg;
    }

    public String getTz() {
        return tz;
    }

    public void setTz(String tz) {
        this.tz = tz;
    }

    public String getZy() {
        return zy;
    }

    public void setZy(String zy) {
        this.zy = zy;
    }

    /**
     * mz and whcd have getters only, so they stay null unless set from outside.
     */
    public String getMz() {
        return mz;
    }

    public String getWhcd() {
        return whcd;
    }

    public String getHj() {
        return hj;
    }

    public void setHj(String hj) {
        this.hj = hj;
    }

    public String getHjlx() {
        return hjlx;
    }

    public String getJzdz() {
        return jzdz;
    }

    public String getChlyd() {
        return chlyd;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getZq() {
        return zq;
    }

    public String getYjl() {
        return yjl;
    }

    public String getJws() {
        return jws;
    }

    public String getYcbs() {
        return ycbs;
    }

    /**
     * The attached-file fields are two URL strings, content text and a local File, and all four
     * have setters. java.io.File is Serializable, so when this object is serialized the File
     * travels as its path, not as the file's bytes.
     */
    private String fileUrl;
    private String fileSmallUrl;
    private String saContent;
    private File file;
    private String[] riskFactors;
    private String[] riskNames;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileSmallUrl() {
        return fileSmallUrl;
    }

    public void setFileSmallUrl(String fileSmallUrl) {
        this.fileSmallUrl = fileSmallUrl;
    }

    public String getSaContent() {
        return saContent;
    }

    public void setSaContent(String saContent) {
        this.saContent = saContent;
    }

    public String getNum() {
        return num;
    }

    public int getStatus() {
        return status;
    }

    public long getBlance() {
        return blance;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getZjhm() {
        return zjhm;
    }

    public void setZjhm(String zjhm) {
        this.zjhm = zjhm;
    }

    public String getSjhm() {
        return sjhm;
    }

    public double getYqsg() {
        return yqsg;
    }

    public void setYqsg(double yqsg) {
        this.yqsg = yqsg;
    }

    public double getYqtz() {
        return yqtz;
    }

    public void setYqtz(double yqtz) {
        this.yqtz = yqtz;
    }

    public String getYcq() {
        return ycq;
    }

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getCsrq() {
        return csrq;
    }

    public String getGj() {
        return gj;
    }

    public void setGj(String gj) {
        this.gj = gj;
    }

    public String getXx() {
        return xx;
    }

    public void setXx(String xx) {
        this.xx = xx;
    }

    public String getCusMcyjsj() {
        return cusMcyjsj;
    }

    public String getCusCjzs() {
        return cusCjzs;
    }

    public String getCusHycs() {
        return cusHycs;
    }

    public String getCusJhnl() {
        return cusJhnl;
    }

    public String getCusCs() {
        return cusCs;
    }

    public String getCusXynh() {
        return cusXynh;
    }

    public String getCusXyvh() {
        return cusXyvh;
    }

    public String getCusYcs() {
        return cusYcs;
    }

    public String getCusZyfysj() {
        return cusZyfysj;
    }

    public String getCusYdcxsj() {
        return cusYdcxsj;
    }

    public String getCusTdkszs() {
        return cusTdkszs;
    }

    public String getCusHyzqyy() {
        return cusHyzqyy;
    }

    public String getCusWlyhwz() {
        return cusWlyhwz;
    }

    public String getCusHxyhwz() {
        return cusHxyhwz;
    }

    public String getCusYan() {
        return cusYan;
    }

    public String getCusJiu() {
        return cusJiu;
    }

    public String getCusTlfd() {
        return cusTlfd;
    }

    public String getCusYqtz() {
        return cusYqtz;
    }

    public String getCusDqtz() {
        return cusDqtz;
    }

    public String getCusSg() {
        return cusSg;
    }

    public String getCusXydy() {
        return cusXydy;
    }

    public String getCusXygy() {
        return cusXygy;
    }

    /**
     * cusDqtz is declared after its getter; methods may use fields declared later in the class, so
     * this order has no effect.
     */
    private String cusDqtz;

    /**
     * Returns the stored array itself, not a copy, so changes made through it alter this object;
     * it is null until setRiskFactors runs.
     */
    public String[] getRiskFactors() {
        return riskFactors;
    }

    /**
     * Keeps the caller's array by reference, so later writes to that array show up here.
     */
    public void setRiskFactors(String[] riskFactors) {
        this.riskFactors = riskFactors;
    }

    /**
     * As with riskFactors, this returns the live array, or null if the array was never set.
     */
    public String[] getRiskNames() {
        return riskNames;
    }

    public void setRiskNames(String[] riskNames) {
        this.riskNames = riskNames;
    }
}
