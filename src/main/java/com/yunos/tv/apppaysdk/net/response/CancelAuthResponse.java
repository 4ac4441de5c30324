/*
 * Gson target for the cancel-order reply. The field name must match the JSON key, because Gson
 * maps fields by name.
 */
package com.yunos.tv.apppaysdk.net.response;

import java.io.Serializable;

/**
 * 取消订单服务端返回
 */
public class CancelAuthResponse implements Serializable {

	public static final long serialVersionUID = -6318677477987678237L;

	public CancelAuthResponseData youku_ott_pay_order_deleteorder_response;

	public CancelAuthResponseData getCancelOrderResponseData() {
		return youku_ott_pay_order_deleteorder_response;
	}

	@Override
	public String toString() {
		return "CancelAuthResponse{" +
				"youku_ott_pay_order_deleteorder_response=" + youku_ott_pay_order_deleteorder_response.toString() +
				'}';
	}
}
