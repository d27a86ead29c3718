package com.solrelin.health.model;

/**
 * A blood-sugar reading, or a range of one period type.
 */
public class XueTang {
	private float xtValue;// 血糖值
	private long xtJcsjStamp;// 检测时间戳
	private int xtJcsjd;// 检测时间段
	private String xtMemo;// 备注
	private float start;// 范围下限
	private float end;// 范围上限
	private int type;// 范围类型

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
}
