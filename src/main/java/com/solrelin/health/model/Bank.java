/*
 * Holds the form of one bank-card withdrawal as six strings behind plain accessors. Nothing here
 * parses, checks or masks them, so an amount like "100.50" stays text until a caller converts it.
 */
package com.solrelin.health.model;

/**
 * A withdrawal to a bank card.
 */
public class Bank {
	private String num;
	/**
	 * Null until set, like every field here, since each starts at the String default.
	 */
	private String money;// 金额
	private String bank;// 开户行
	private String bankCard;// 卡号
	private String captcha;// 验证码
	private String memo;// 备注

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getBankCard() {
		return bankCard;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
