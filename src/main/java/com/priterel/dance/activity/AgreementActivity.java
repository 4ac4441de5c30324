/*
 * Displays a title and body handed over by the caller. onCreate reads the "agreetitle" and "agree"
 * string extras, which AboutActivity fills, and puts them in the two text views. Unlike
 * AboutActivity, it does not join the shared activity list.
 */
package com.priterel.dance.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.priterel.dance.R;
import com.priterel.dance.core.MyApplication;

public class AgreementActivity extends AppCompatActivity {
    public TextView agreementContent;
    public TextView agreementTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉Activity上面的状态条
        setContentView(R.layout.activity_service_agreement);

        agreementContent = findViewById(R.id.tv_serviceagreement);
        agreementTitle = findViewById(R.id.agree_title);

        // A missing extra yields null, which is passed to setText unchanged.
        String agree = getIntent().getStringExtra("agree");
        String agreetitle = getIntent().getStringExtra("agreetitle");

        agreementTitle.setText(agreetitle);
        agreementContent.setText(agree);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // HOME exits the whole app through MyApplication instead of only leaving this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            MyApplication.getInstance().exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
