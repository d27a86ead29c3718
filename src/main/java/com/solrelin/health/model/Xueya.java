/*
 * Holds one blood-pressure record with both a String date and a long timestamp for the same check,
 * plus int high, low and pulse values. The two time fields are set independently, so nothing keeps
 * them in step.
 */
package com.solrelin.health.model;

public class Xueya {
	
	private String date;// 检测时间
	private long xyJcsjStamp;// 检测时间戳
	private int xyGy;// 高压
	private int xyDy;// 低压
	private int xyMb;// 脉搏

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getXyJcsjStamp() {
		return xyJcsjStamp;
	}

	public void setXyJcsjStamp(long xyJcsjStamp) {
		this.xyJcsjStamp = xyJcsjStamp;
	}

	public int getXyGy() {
		return xyGy;
	}

	public void setXyGy(int xyGy) {
		this.xyGy = xyGy;
	}

	public int getXyDy() {
		return xyDy;
	}

	public void setXyDy(int xyDy) {
		this.xyDy = xyDy;
	}

	public int getXyMb() {
		return xyMb;
	}

	public void setXyMb(int xyMb) {
		this.xyMb = xyMb;
	}

}
