/*
 * InitiaPayResult holding a message code, message and payload set in the constructor and returned
 * unchanged by the getters. The fields are public, so they can also be changed after creation.
 */
package com.priterel.paylibrary.impl;

import com.priterel.paylibrary.interfaces.InitiaPayResult;

public class InitiaPayResultIml implements InitiaPayResult {
    public int msgCode;
    public String msg;
    public Object data;

    public InitiaPayResultIml(int msgCode, String msg, Object data) {
        this.msgCode = msgCode;
        this.msg = msg;
        this.data = data;
    }

    @Override
    public int getMsgCode() {
        return msgCode;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public Object getData() {
        return data;
    }
}
