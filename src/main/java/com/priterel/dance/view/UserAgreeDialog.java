/*
 * Agreement dialog over an Activity. Agreeing stores agreedialog=1, closes the dialog, starts
 * TabMainActivity and finishes the host. Refusing closes the dialog and asks the application to
 * exit. Focus starts on the agree button.
 */
package com.priterel.dance.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priterel.dance.R;
import com.priterel.dance.activity.TabMainActivity;
import com.priterel.dance.core.MyApplication;
import com.priterel.dance.utils.SharedPreferencesUtil;

/**
 * 首次使用的用户协议：同意后记下 agreedialog=1 并进入首页，不同意则退出
 */
public class UserAgreeDialog extends Dialog {
    public Activity activity;

    public UserAgreeDialog(Activity activity) {
        super(activity, R.style.MyDialogTop);
        this.activity = activity;
        // Back key and outside touches cannot dismiss it, so one of the two buttons must be
        // pressed.
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_agree);
        View agree = findViewById(R.id.btn_agree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as an Integer, so readers must pass an Integer default to
                // SharedPreferencesUtil.get.
                SharedPreferencesUtil.put("agreedialog", 1);
                dismiss();
                // The host Activity, not the dialog, starts the home screen and is then finished.
                activity.startActivity(new Intent(activity, TabMainActivity.class));
                activity.finish();
            }
        });
        findViewById(R.id.btn_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MyApplication.getInstance().exitApp();
            }
        });
        // Focus goes to agree first so the remote's confirm key accepts by default.
        agree.requestFocus();
    }
}
