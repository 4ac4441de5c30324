// Stand-in for iFlytek Xiri's voice scene listener (the voice host is a vendor program, not served).
package com.iflytek.xiri.scene;

import android.content.Intent;

public interface ISceneListener {
    String onQuery();

    void onExecute(Intent intent);
}
