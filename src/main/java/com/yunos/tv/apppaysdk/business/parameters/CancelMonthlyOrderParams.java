/*
 * Builds the parameters for cancelling a monthly subscription order. Each setter returns the same
 * object so calls can chain, and the order type is fixed to the cancel value, 2.
 */
package com.yunos.tv.apppaysdk.business.parameters;

/**
 * 取消连续包月订单参数类
 */
public final class CancelMonthlyOrderParams extends BaseOrderParams {

	public String originalOrderNo; // 取消的订单的号

	public CancelMonthlyOrderParams() {
		// Stores 2 in the inherited field so code that reads orderType directly sees the cancel
		// type.
		this.orderType = OrderTypeEnum.CANCEL_MONTHLY_ORDER.orderType;
	}

	public String getOriginalOrderNo() {
		return originalOrderNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductId() {
		return productId;
	}

	public String getBuyer() {
		return buyer;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public int getOrderType() {
		// Returns the enum constant rather than the field, so the result stays 2 even if orderType
		// is changed elsewhere.
		return OrderTypeEnum.CANCEL_MONTHLY_ORDER.orderType;
	}

	public CancelMonthlyOrderParams setOrderNo(String orderNo) {
		this.orderNo = orderNo;
		return this;
	}

	public CancelMonthlyOrderParams setProductName(String productName) {
		this.productName = productName;
		return this;
	}

	public CancelMonthlyOrderParams setProductId(String productId) {
		this.productId = productId;
		return this;
	}

	public CancelMonthlyOrderParams setBuyer(String buyer) {
		this.buyer = buyer;
		return this;
	}

	public CancelMonthlyOrderParams setOriginalOrderNo(String orderNo) {
		// The argument is stored in originalOrderNo, not in orderNo.
		this.originalOrderNo = orderNo;
		return this;
	}

	public CancelMonthlyOrderParams setCallbackUrl(String url) {
		this.callbackUrl = url;
		return this;
	}
}
