/*
 * Holds the body of the cancel-order reply: request_id and an inner object carrying order_no and
 * cp_order_no. The field names match the JSON keys.
 */
package com.yunos.tv.apppaysdk.net.response;

/**
 * 取消订单
 */
public class CancelAuthResponseData {

	public data data;
	public String request_id;

	public data getData() {
		return data;
	}

	public String getRequestId() {
		return request_id;
	}

	public class data{
		public String order_no;
		public String cp_order_no;

		public String getCpOrderNo(){
			return cp_order_no;
		}

		public String getOrderNo(){
			return order_no;
		}

		@Override
		public String toString() {
			return "data{" +
					"order_no='" + order_no + '\'' +
					", cp_order_no='" + cp_order_no + '\'' +
					'}';
		}
	}





}
