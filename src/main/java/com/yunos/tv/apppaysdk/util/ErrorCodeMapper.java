/*
 * Converts codes from the payment service into the SDK's own types. toOrderPayStatus matches an
 * order-status string against each OrderPayStatus constant's orderStatus text. toRemoteErrorCode
 * turns a server result-code string into a number taken from a RemoteError constant.
 * toBusinessError maps a number from a RemoteError or LocalError constant to a BusinessError. Each
 * method tests its cases in a single else-if chain, takes the first equal one, and falls back to
 * an unknown value when nothing matches, so an unrecognised input still gets a usable answer.
 */
package com.yunos.tv.apppaysdk.util;

import android.text.TextUtils;

import com.yunos.tv.apppaysdk.business.bean.BusinessError;
import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;
import com.yunos.tv.apppaysdk.net.error.LocalError;
import com.yunos.tv.apppaysdk.net.error.RemoteError;

/**
 * Holds only static methods and no fields, so calls need no instance and no particular order.
 */
public class ErrorCodeMapper {
    /**
     * 将查询订单状态返回的错误码转换为订单支付状态
     *
     * @param queryOrderStatusRetCode
     * @return
     */
    public static OrderPayStatus toOrderPayStatus(String queryOrderStatusRetCode) {
        // UNKNOWN stays as the answer for null or empty input and for any code that equals none of
        // the eight statuses tested below.
        OrderPayStatus orderPayStatus = OrderPayStatus.UNKNOWN;
        // TextUtils.isEmpty treats null and "" alike, so both skip every comparison.
        if (!TextUtils.isEmpty(queryOrderStatusRetCode)) {
            // Matching uses String.equals on the whole code, so case and surrounding spaces must
            // match exactly. If two constants held the same text, the earlier branch would be the
            // one returned.
            if (OrderPayStatus.CREATED.orderStatus.equals(queryOrderStatusRetCode)) {
                //订单已创建 等待支付
                orderPayStatus = OrderPayStatus.CREATED;
            } else if (OrderPayStatus.WAITING_FOR_PAY.orderStatus.equals(queryOrderStatusRetCode)) {
                //订单创建，等待支付中
                orderPayStatus = OrderPayStatus.WAITING_FOR_PAY;
            } else if (OrderPayStatus.PAID.orderStatus.equals(queryOrderStatusRetCode)) {
                //订单已支付
                orderPayStatus = OrderPayStatus.PAID;
            } else if (OrderPayStatus.PAY_FAILED.orderStatus.equals(queryOrderStatusRetCode)) {
                //订单支付失败
                orderPayStatus = OrderPayStatus.PAY_FAILED;
            } else if (OrderPayStatus.CLOSED.orderStatus.equals(queryOrderStatusRetCode)) {
                //订单关闭
                orderPayStatus = OrderPayStatus.CLOSED;
            } else if (OrderPayStatus.REFUNDING.orderStatus.equals(queryOrderStatusRetCode)) {
                //订单退款中
                orderPayStatus = OrderPayStatus.REFUNDING;
            } else if (OrderPayStatus.REFUNDED.orderStatus.equals(queryOrderStatusRetCode)) {
                //订单已退款
                orderPayStatus = OrderPayStatus.REFUNDED;
            } else if (OrderPayStatus.PAY_TIME_OUT.orderStatus.equals(queryOrderStatusRetCode)) {
                //订单交易超时关闭
                orderPayStatus = OrderPayStatus.PAY_TIME_OUT;
            }
        }
        return orderPayStatus;
    }

    /**
     * Looks the number up among RemoteError constants first and then among LocalError constants,
     * and returns the BusinessError with the same name. A number equal to none of the listed
     * constants gives UNKNOWN_ERROR.
     */
    public static BusinessError toBusinessError(int code) {
        // Remote constants are tested before local ones. If a RemoteError constant and a
        // LocalError constant shared a number, the remote mapping would win.
        if (code == RemoteError.PAY_SERVER_ERROR.x) {
            //后台服务器出现问题
            return BusinessError.PAY_SERVER_ERROR;
        } else if (code == RemoteError.IN_PARAMETER_ERROR.x) {
            //输入参数不合法
            return BusinessError.IN_PARAMETER_ERROR;
        } else if (code == RemoteError.VERIFY_SIGN_ERROR.x) {
            //校验使用者签名错误
            return BusinessError.VERIFY_SIGN_ERROR;
        } else if (code == RemoteError.PAY_PROGRESS_ERROR.x) {
            //正在接入流程中
            return BusinessError.PAY_PROGRESS_ERROR;
        } else if (code == RemoteError.CP_ORDER_NUM_EXIST.x) {
            //cp 已经使用过的订单号无法再次用于下单
            return BusinessError.CP_ORDER_NUM_EXIST;
        } else if (code == RemoteError.YK_PAY_CENTER_ERROR.x) {
            //支付中心出现错误
            return BusinessError.YK_PAY_CENTER_ERROR;
        } else if (code == RemoteError.UNKNOWN_ERROR.x) {
            //未知错误
            return BusinessError.UNKNOWN_ERROR;
        } else if (code == RemoteError.INVALID_SIGNATURE.x) {
            //无效的signature
            return BusinessError.INVALID_SIGNATURE;
        } else if (code == RemoteError.INVALID_APP_KEY.x) {
            //无效的app key
            return BusinessError.INVALID_APP_KEY;
        } else if (code == RemoteError.APP_KEY_NOT_AUTH.x) {
            //AppKey没有授权
            return BusinessError.APP_KEY_NOT_AUTH;
        } else if (code == RemoteError.ORDER_CREATE_FAILED.x) {
            //创建订单失败
            return BusinessError.ORDER_CREATE_FAILED;
        } else if (code == RemoteError.ORDER_BIND_PASSPORT_FAILED.x) {
            //用户未登录或者绑定信息失败
            return BusinessError.ORDER_BIND_PASSPORT_FAILED;
        } else if (code == RemoteError.ORDER_TYPE_CHECK_FAILED.x) {
            //订单类型错误
            return BusinessError.ORDER_TYPE_CHECK_FAILED;
        } else if (code == RemoteError.ORDER_AUTH_PAY_FAILED.x) {
            //校验自动续费订单失败
            return BusinessError.ORDER_AUTH_PAY_FAILED;
        } else if (code == RemoteError.ORDER_AUTH_PAY_ACTION_FAILED.x) {
            //自动续费action错误
            return BusinessError.ORDER_AUTH_PAY_ACTION_FAILED;
        } else if (code == RemoteError.ORDER_AUTH_PAY_INNER_FAILED_ORDERBIND.x) {
            //自动扣费时orderBind不存在
            return BusinessError.ORDER_AUTH_PAY_INNER_FAILED_ORDERBIND;
        } else if (code == RemoteError.ORDER_AUTH_PAY_ORIGINAL_ORDER_FAILED.x) {
            //自动续费原始订单校验失败
            return BusinessError.ORDER_AUTH_PAY_ORIGINAL_ORDER_FAILED;
        } else if (code == RemoteError.ORDER_AUTH_PAY_ORDER_NOT_PAID_BEFORE.x) {
            //此订单类型对应商品没有进行初次（期）订阅支付
            return BusinessError.ORDER_AUTH_PAY_ORDER_NOT_PAID_BEFORE;
        } else if (code == RemoteError.ORDER_AUTH_PAY_ORDER_PERIOD_NOT_OK.x) {
            //自动续费订单没有到扣费时间
            return BusinessError.ORDER_AUTH_PAY_ORDER_PERIOD_NOT_OK;
        } else if (code == RemoteError.ORDER_AUTH_PAY_NO_ORIGINAL_ORDER_FOUND_OK.x) {
            //找不到原始订单
            return BusinessError.ORDER_AUTH_PAY_NO_ORIGINAL_ORDER_FOUND_OK;
        } else if (code == RemoteError.ORDER_AUTH_PAY_PRODUCT_NOT_MATCH.x) {
            //校验自动续费订单时，商品信息不匹配
            return BusinessError.ORDER_AUTH_PAY_PRODUCT_NOT_MATCH;
        } else if (code == RemoteError.ORDER_AUTH_PAY_ORDER_TYPE_ERROR.x) {
            //订单类型错误 - 自动续费订单
            return BusinessError.ORDER_AUTH_PAY_ORDER_TYPE_ERROR;
        } else if (code == LocalError.SDK_UN_INIT_ERROR.e) {
            //未初始化SDK
            return BusinessError.SDK_UN_INIT_ERROR;
        } else if (code == LocalError.ORDER_NO_NOT_MATCH_ERROR.e) {
            //查询订单状态时订单号不匹配
            return BusinessError.ORDER_NO_NOT_MATCH_ERROR;
        } else if (code == LocalError.JSON_PARSE_ERROR.e) {
            //解析JSON数据出错
            return BusinessError.JSON_PARSE_ERROR;
        } else if (code == LocalError.UNKNOWN_NET_ERROR.e) {
            //未知网络错误
            return BusinessError.UNKNOWN_NET_ERROR;
        }
        // Reached only when no branch matched. RemoteError.UNKNOWN_ERROR's own number reaches the
        // same value through its explicit branch above.
        return BusinessError.UNKNOWN_ERROR;
    }

    /**
     * Translates a reply's result-code string into a RemoteError number. For example, "10007"
     * gives CP_ORDER_NUM_EXIST's number. "10006", "10008" and "10020" have no branch and give
     * UNKNOWN_ERROR's number, as do null and empty input.
     */
    public static int toRemoteErrorCode(String resultCode) {
        int errorCode = RemoteError.UNKNOWN_ERROR.x;
        if (!TextUtils.isEmpty(resultCode)) {
            // Each string is compared whole, so "010000" or " 10000" match nothing. Besides the
            // five-digit codes, only "20000", "25", "29" and "11" are recognised.
            if ("10000".equals(resultCode)) {
                //后台服务器出现问题
                errorCode = RemoteError.PAY_SERVER_ERROR.x;
            } else if ("10001".equals(resultCode)) {
                //输入参数不合法
                errorCode = RemoteError.IN_PARAMETER_ERROR.x;
            } else if ("10002".equals(resultCode)) {
                //校验使用者签名错误
                errorCode = RemoteError.VERIFY_SIGN_ERROR.x;
            } else if ("10003".equals(resultCode)) {
                //正在接入流程中
                errorCode = RemoteError.PAY_PROGRESS_ERROR.x;
            } else if ("10004".equals(resultCode)) {
                //appSecret为空
                errorCode = RemoteError.EMPTY_APP_SECRET.x;
            } else if ("10005".equals(resultCode)) {
                //创建订单失败
                errorCode = RemoteError.ORDER_CREATE_FAILED.x;
            } else if ("10007".equals(resultCode)) {
                //cp 已经使用过的订单号无法再次用于下单
                errorCode = RemoteError.CP_ORDER_NUM_EXIST.x;
            } else if ("10009".equals(resultCode)) {
                //用户未登录或者绑定信息失败
                errorCode = RemoteError.ORDER_BIND_PASSPORT_FAILED.x;
            } else if ("10010".equals(resultCode)) {
                //订单类型错误
                errorCode = RemoteError.ORDER_TYPE_CHECK_FAILED.x;
            } else if ("10011".equals(resultCode)) {
                //校验自动续费订单失败
                errorCode = RemoteError.ORDER_AUTH_PAY_FAILED.x;
            } else if ("10012".equals(resultCode)) {
                //自动续费action错误
                errorCode = RemoteError.ORDER_AUTH_PAY_ACTION_FAILED.x;
            } else if ("10013".equals(resultCode)) {
                //自动扣费时orderBind不存在
                errorCode = RemoteError.ORDER_AUTH_PAY_INNER_FAILED_ORDERBIND.x;
            } else if ("10014".equals(resultCode)) {
                //自动续费原始订单校验失败
                errorCode = RemoteError.ORDER_AUTH_PAY_ORIGINAL_ORDER_FAILED.x;
            } else if ("10015".equals(resultCode)) {
                //此订单类型对应商品没有进行初次（期）订阅支付
                errorCode = RemoteError.ORDER_AUTH_PAY_ORDER_NOT_PAID_BEFORE.x;
            } else if ("10016".equals(resultCode)) {
                //自动续费订单没有到扣费时间
                errorCode = RemoteError.ORDER_AUTH_PAY_ORDER_PERIOD_NOT_OK.x;
            } else if ("10017".equals(resultCode)) {
                //找不到原始订单
                errorCode = RemoteError.ORDER_AUTH_PAY_NO_ORIGINAL_ORDER_FOUND_OK.x;
            } else if ("10018".equals(resultCode)) {
                //校验自动续费订单时，商品信息不匹配
                errorCode = RemoteError.ORDER_AUTH_PAY_PRODUCT_NOT_MATCH.x;
            } else if ("10019".equals(resultCode)) {
                //订单类型错误 - 自动续费订单
                errorCode = RemoteError.ORDER_AUTH_PAY_ORDER_TYPE_ERROR.x;
            } else if ("20000".equals(resultCode)) {
                //支付中心出现错误
                errorCode = RemoteError.YK_PAY_CENTER_ERROR.x;

            } else if ("25".equals(resultCode)) {
                //无效的signature
                errorCode = RemoteError.INVALID_SIGNATURE.x;
            } else if ("29".equals(resultCode)) {
                //无效的app key
                errorCode = RemoteError.INVALID_APP_KEY.x;
            } else if ("11".equals(resultCode)) {
                //AppKey没有授权
                errorCode = RemoteError.APP_KEY_NOT_AUTH.x;
            }
        }
        // The returned number is the kind of value toBusinessError compares against RemoteError
        // constants, so the two calls can be chained to go from a reply string to a BusinessError.
        return errorCode;
    }
}
