/*
 * Entry point for HTTP calls: the underlying client and a builder for GET requests.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.builder.GetBuilder;
import com.ju.lib.datacommunication.network.http.core.HiHttpClient;

public interface IHttpApi {

    HiHttpClient getHttpClient();
    GetBuilder get();
}
