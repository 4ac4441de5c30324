/*
 * Callback that receives the InitiaHttpResult of a finished HTTP request.
 */
package com.priterel.paylibrary.interfaces;

import com.priterel.paylibrary.http.InitiaHttpResult;

public interface InitiaOKResponseCallBack {
    void onResponse(InitiaHttpResult response);
}
