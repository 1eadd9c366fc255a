/*
 * Holds a payment's date and amount as strings, returned as stored. The class has no setters.
 */
package com.dalmerex.zongliao.activity.tribe;

/**
 * One fee payment of a tribe: the date and the amount, as shown.
 */
public class PaymentRecordEntity {
	private String date;
	private String money;

	public String getDate() {
		return date;
	}

	public String getMoney() {
		return money;
	}
}
