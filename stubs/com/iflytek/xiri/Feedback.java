// Stand-in for iFlytek Xiri's Feedback (the voice host is a vendor program, not served): the spoken answer is
// only logged.
package com.iflytek.xiri;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Feedback {
    public Feedback(Context context) {
    }

    public void begin(Intent intent) {
    }

    public void feedback(String text, int mode) {
        Log.i("Feedback", text);
    }
}
