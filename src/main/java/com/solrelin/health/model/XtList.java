/*
 * Exposes one blood-sugar reading read-only. With no setters or constructor, its fields are filled
 * only by reflection or stay 0 and null.
 */
package com.solrelin.health.model;

public class XtList {

	private String id;
	private long date;// 检测日期
	private float data;// 血糖值
	private int jcsjd;// 检测时间段
	private int status;
	
	public String getId() {
		return id;
	}
	public long getDate() {
		return date;
	}
	public float getData() {
		return data;
	}
	public int getJcsjd() {
		return jcsjd;
	}

	public int getStatus() {
		return status;
	}
}
