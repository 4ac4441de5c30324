/*
 * The outcome passed to payment callbacks: a numeric code, a message and a payload.
 */
package com.priterel.paylibrary.interfaces;

public interface InitiaPayResult {

    int getMsgCode();

    String getMsg();

    Object getData();
}
