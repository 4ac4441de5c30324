/*
 * Declares two operations: start, and resolveAddress, which maps a URL string to a string.
 */
package com.ju.lib.datacommunication.network.http.address;

/**
 * 域名使用实例
 */
public interface DynamicAddressUseCase {

    void start();

    String resolveAddress(String url);
}
