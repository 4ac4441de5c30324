/*
 * Host name of the payment push server, taken from the QR payment base address after
 * HttpClient.rewrite and computed each time an instance is created.
 */
package com.priterel.paylibrary.http;

import java.net.URI;

import app.basis.util.HttpClient;

/**
 * 支付结果推送服务器地址(与二维码支付服务器同一主机)
 */
public class InitiaConstants {
    public String INITIA_IP_HOSTADDRESS = URI.create(HttpClient.rewrite("http://qrpay.example/")).getHost();
}
