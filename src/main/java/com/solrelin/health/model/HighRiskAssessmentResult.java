/*
 * Public-field record of one assessment: type, cus id and type, score, result, evaluation text and
 * add time.
 */
package com.solrelin.health.model;

public class HighRiskAssessmentResult {

    public int typeId;
    public int cusId;
    public int cusType;
    public int score;
    public String result;
    public String evaluate;
    public String addTime;
}
