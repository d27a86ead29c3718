/*
 * Holds one account record: the amount as text, the time as a long stamp, and type and status as
 * int codes, each 0 or null until set.
 */
package com.solrelin.health.model;

/**
 * One record of the account card.
 */
public class Transaction {
	private String money;// 金额
	private long time;// 时间
	private int type;// 类型
	private int status;// 状态

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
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

	public void setStatus(int status) {
		this.status = status;
	}
}
