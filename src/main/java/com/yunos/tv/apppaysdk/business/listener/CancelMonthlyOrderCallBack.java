package com.yunos.tv.apppaysdk.business.listener;

import com.yunos.tv.apppaysdk.business.bean.BusinessError;

/**
 * 
 * 带monthly字样的关于三方包月的listener
 * 
 */
public interface CancelMonthlyOrderCallBack {

	/**
	 * 取消成功
	 * @param orderNo
	 */
	void cancelSuccess(String orderNo);
	
	/**
	 * 取消失败
	 * @param errorBean
	 */
	void cancelFailed(BusinessError errorBean);

	/**
	 * 不能通过本SDK请求到服务端，网络等问题，
	 */
	void requestFailure(String orderId, Exception exception);
}
