/*
 * Holds one payment or recharge request as plain fields: the order number, a pay method as an int
 * code, pay info, amount, detail and note. Accessors only, with no checks.
 */
package com.solrelin.health.model;

/**
 * An order payment or a recharge.
 */
public class PayMent {
	private String orderId;// 订单号
	private int payType;// 支付方式
	private String payInfo;// 支付信息
	private String num;
	private String money;// 金额
	private String detail;
	private String memo;// 备注

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Named getpayType with a lower-case p, unlike its setter; callers use this exact name.
	 */
	public int getpayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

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

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
