/*
 * Holds the order fields shared by the order parameter subclasses; orderType selects the payment
 * flow.
 */
package com.yunos.tv.apppaysdk.business.parameters;

/**
 * 订单参数基类,定义共有参数
 */
public class BaseOrderParams {

	public String orderNo; // 外部订单编号

	public String productName;

	public String productId;

	public String buyer; // 账号

	/**
	 * 此订单类型，用于在pay时区分是正常购买 还是包月购买
	 */
	public int orderType;

	public String callbackUrl;
}
