package com.solrelin.health.model;

import java.util.List;

/**
 * A blood-sugar reading, or a range of one period type, or (getListXt) the readings with their
 * counts by status.
 */
public class XueTang {
	private float xtValue;// 血糖值
	private long xtJcsjStamp;// 检测时间戳
	private int xtJcsjd;// 检测时间段
	private String xtMemo;// 备注
	private float start;// 范围下限
	private float end;// 范围上限
	private int type;// 范围类型
	private int status;// 状态 0正常 1偏高 2偏低
	private int controlRate;// 控制率(%)
	private int total;// 测量次数
	private int normal;
	private int high;
	private int low;
	private List<XtList> xtList;// 测量记录

	public float getXtValue() {
		return xtValue;
	}

	public void setXtValue(float xtValue) {
		this.xtValue = xtValue;
	}

	public long getXtJcsjStamp() {
		return xtJcsjStamp;
	}

	public void setXtJcsjStamp(long xtJcsjStamp) {
		this.xtJcsjStamp = xtJcsjStamp;
	}

	public int getXtJcsjd() {
		return xtJcsjd;
	}

	public void setXtJcsjd(int xtJcsjd) {
		this.xtJcsjd = xtJcsjd;
	}

	public String getXtMemo() {
		return xtMemo;
	}

	public void setXtMemo(String xtMemo) {
		this.xtMemo = xtMemo;
	}

	public float getStart() {
		return start;
	}

	public void setStart(float start) {
		this.start = start;
	}

	public float getEnd() {
		return end;
	}

	public void setEnd(float end) {
		this.end = end;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public int getControlRate() {
		return controlRate;
	}

	public int getTotal() {
		return total;
	}

	public int getNormal() {
		return normal;
	}

	public int getHigh() {
		return high;
	}

	public int getLow() {
		return low;
	}

	public List<XtList> getXtList() {
		return xtList;
	}
}
