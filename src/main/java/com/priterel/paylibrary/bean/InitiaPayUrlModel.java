/*
 * Order-creation response as nested public fields, with the order id at data.orderid.
 */
package com.priterel.paylibrary.bean;

/**
 * 创建订单返回：data.orderid
 */
public class InitiaPayUrlModel {
    public Data data;

    public static class Data {
        public String orderid;
    }
}
