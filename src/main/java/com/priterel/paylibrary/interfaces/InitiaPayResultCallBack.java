/*
 * Receives a payment outcome as success, failure or cancellation.
 */
package com.priterel.paylibrary.interfaces;

public interface InitiaPayResultCallBack {
    void onSuccess(InitiaPayResult initiaPayResult);

    void onFailed(InitiaPayResult initiaPayResult);

    void onCancle(InitiaPayResult initiaPayResult);
}
