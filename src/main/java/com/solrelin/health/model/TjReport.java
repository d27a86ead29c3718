/*
 * Mostly read-only report record: result detail and option, status, a list of doubles, two lists
 * of double lists, several strings and ints, and a list of risk-factor strings. Only yz and name
 * have setters. The rest have getters only, so they stay null or 0 unless filled from outside this
 * class.
 */
package com.solrelin.health.model;

import java.util.List;

public class TjReport {

    private String resultDetail;
    private int resultOption;
    private int status;
    private List<Double> dataOfTd;
    /**
     * dataOfGs and dataOfTxl are lists of lists whose inner length is not fixed here. Their
     * getters return the stored lists without copying.
     */
    private List<List<Double>> dataOfGs;
    private List<List<Double>> dataOfTxl;
    private String jhh;
    private int jhsc;
    private String jhsj;
    private String zxsj;
    private String yz;
    private int age;
    private String name;
    /**
     * riskFactors is a List<String> here, while Customer keeps risk factors as a String[].
     */
    private List<String> riskFactors;

    public String getResultDetail() {
        return resultDetail;
    }

    public int getResultOption() {
        return resultOption;
    }

    public int getStatus() {
        return status;
    }

    public List<Double> getDataOfTd() {
        return dataOfTd;
    }

    public List<List<Double>> getDataOfGs() {
        return dataOfGs;
    }

    public List<List<Double>> getDataOfTxl() {
        return dataOfTxl;
    }

    public String getJhh() {
        return jhh;
    }

    public int getJhsc() {
        return jhsc;
    }

    public String getJhsj() {
        return jhsj;
    }

    public String getZxsj() {
        return zxsj;
    }

    public String getYz() {
        return yz;
    }

    public void setYz(String yz) {
        this.yz = yz;
    }

    public int getAge() {
        return age;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getRiskFactors() {
        return riskFactors;
    }
}
