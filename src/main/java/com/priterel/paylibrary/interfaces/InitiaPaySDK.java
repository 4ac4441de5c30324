/*
 * SDK contract that is initialized with a Context and supplies the InitiaPayHelper.
 */
package com.priterel.paylibrary.interfaces;

import android.content.Context;

public interface InitiaPaySDK {

    boolean init(Context context);

    InitiaPayHelper getPayHelper();
}
