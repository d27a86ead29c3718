package com.solrelin.health.model;

/**
 * Counts and last date of one test type, from ProductManage.getTimes.
 */
public class Health {
	private String type;// 检测类型
	private String times;// 检测次数
	private String lastTest;// 最后检测时间

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getLastTest() {
		return lastTest;
	}

	public void setLastTest(String lastTest) {
		this.lastTest = lastTest;
	}
}
