/*
 * Carries one weight-tracking record as a plain mutable bean. Its fields are private, and each
 * getter and setter returns or stores the value unchanged, with no checks and no derived values.
 */
package com.solrelin.health.model;

public class Weight {

	/**
	 * Numeric fields default to 0 and String fields to null when never set, so a 0 cannot be told
	 * apart from a missing value.
	 */
	private int yunzhou;
	private long date;// 检测时间
	private double weight;// 体重
	private double insert;// 需要增加的斤数
	private int gestationalWeek;// 初次测试孕周数
	private String testDate;// 初次测试时间
	private double testWeight;// 初次测试体重
	/**
	 * Unlike the other weights here, this field and pregestationalHeight are Strings, so callers
	 * must parse them before doing arithmetic.
	 */
	private String pregestationalWeight;// 孕前体重
	private String pregestationalHeight;// 身高
	private double heigherVal;// 宫高指标
	private int heigherStatus;// 宫高状态

	public int getHeigherStatus() {
		return heigherStatus;
	}

	public void setHeigherStatus(int heigherStatus) {
		this.heigherStatus = heigherStatus;
	}

	public void setYunzhou(int yunzhou) {
		this.yunzhou = yunzhou;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public void setInsert(double insert) {
		this.insert = insert;
	}

	public int getYunzhou() {
		return yunzhou;
	}

	public long getDate() {
		return date;
	}

	public double getWeight() {
		return weight;
	}

	public double getInsert() {
		return insert;
	}

	public int getGestationalWeek() {
		return gestationalWeek;
	}

	public void setGestationalWeek(int gestationalWeek) {
		this.gestationalWeek = gestationalWeek;
	}

	public String getTestDate() {
		return testDate;
	}

	public void setTestDate(String testDate) {
		this.testDate = testDate;
	}

	public double getTestWeight() {
		return testWeight;
	}

	public void setTestWeight(double testWeight) {
		this.testWeight = testWeight;
	}

	public String getPregestationalWeight() {
		return pregestationalWeight;
	}

	public void setPregestationalWeight(String pregestationalWeight) {
		this.pregestationalWeight = pregestationalWeight;
	}

	public String getPregestationalHeight() {
		return pregestationalHeight;
	}

	public void setPregestationalHeight(String pregestationalHeight) {
		this.pregestationalHeight = pregestationalHeight;
	}

	public double getHeigherVal() {
		return heigherVal;
	}

	public void setHeigherVal(double heigherVal) {
		this.heigherVal = heigherVal;
	}
}
