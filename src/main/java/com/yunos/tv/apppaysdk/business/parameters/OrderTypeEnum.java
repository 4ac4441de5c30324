/*
 * Lists the three order kinds with their numeric codes 0, 1 and 2, which are stored in orderType
 * on the order parameters.
 */
package com.yunos.tv.apppaysdk.business.parameters;

public enum OrderTypeEnum {

	DEFAULT_ORDER(0, "普通订单"),

	MONTHLY_ORDER(1, "连续包月订单"),

	CANCEL_MONTHLY_ORDER(2, "取消连续包月订单");

	public int orderType;

	public String orderDescribe;

	private OrderTypeEnum(int orderType, String orderDescribe) {
		this.orderType = orderType;
		this.orderDescribe = orderDescribe;
	}
}
