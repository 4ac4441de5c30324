// Stand-in for iFlytek Xiri's Scene (the voice host is a vendor program, not served): no voice host here, so
// it registers nothing and never calls the listener.
package com.iflytek.xiri.scene;

import android.content.Context;

public class Scene {
    public Scene(Context context) {
    }

    public void init(ISceneListener listener) {
    }

    public void release() {
    }
}
