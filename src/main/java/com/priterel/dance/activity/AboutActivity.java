/*
 * Shows the About screen with three focusable rows: device info, user agreement and privacy
 * policy. onCreate fills the two agreement texts from a cached copy of the about endpoint's JSON.
 * When no cache applies, it sends a request instead, and the callback parses the JSON, stores its
 * expire value in preferences and saves the raw response for the next launch. Focus changes swap
 * each row's background. Clicks open the device-info screen, or pass the loaded text to the
 * agreement screen. The activity joins the shared activity list on create and leaves it on
 * destroy.
 */
package com.priterel.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priterel.dance.R;
import com.priterel.dance.core.MyApplication;
import com.priterel.dance.model.AboutusModel;
import com.priterel.dance.utils.DeviceUtils;
import com.priterel.dance.utils.HttpResult;
import com.priterel.dance.utils.OKUtils;
import com.priterel.dance.utils.RequestParams;
import com.priterel.dance.utils.SharedPreferencesUtil;
import com.priterel.dance.utils.UrlCache;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends AppCompatActivity implements View.OnFocusChangeListener, View.OnClickListener {
    public RelativeLayout deviceInfoLayout;
    public RelativeLayout userAgreementLayout;
    public RelativeLayout privacyLayout;

    public Gson gson;

    /**
     * Both texts come from the response's data.useragt and data.privacyagt fields. They stay null
     * until a cache hit or a 200 response, and while null or empty the matching rows ignore
     * clicks.
     */
    public String userAgreement;
    public String privacyPolicy;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉Activity上面的状态条
        setContentView(R.layout.activity_about);
        BaseActivity.getInstance().addActivity(this);
        // HTML escaping only changes serialization, and this instance is used only to parse JSON.
        gson = new GsonBuilder().disableHtmlEscaping().create();


        deviceInfoLayout = findViewById(R.id.about_1);
        userAgreementLayout = findViewById(R.id.about_2);
        privacyLayout = findViewById(R.id.about_3);

        deviceInfoLayout.setOnFocusChangeListener(this);
        deviceInfoLayout.setOnClickListener(this);
        userAgreementLayout.setOnFocusChangeListener(this);
        userAgreementLayout.setOnClickListener(this);
        privacyLayout.setOnFocusChangeListener(this);
        privacyLayout.setOnClickListener(this);

        // An expire of 0, which is also the default when the key is absent, skips the cache and
        // goes straight to the network.
        int aboutexpire = (int)SharedPreferencesUtil.get("aboutexpire",0);
        if(aboutexpire!=0){
            // The stored expire value is passed with the URL. A null result triggers a fetch. An
            // empty string neither parses nor fetches, so both texts stay null for this visit.
            String about = UrlCache.getCache(this, "http://api.dance.example/set/about",aboutexpire);
            if(about!=null){
                if(!about.isEmpty()){
                    //解析json
                    AboutusModel aboutusModel = gson.fromJson(about, AboutusModel.class);
                    userAgreement = aboutusModel.data.useragt;
                    privacyPolicy = aboutusModel.data.privacyagt;
                }
            }else {
                fetchAboutInfo();
            }
        }else{
            fetchAboutInfo();
        }
    }

    //关于里边设备信息，用户协议和隐私政策的值。
    public void fetchAboutInfo() {

        // With no usable network the method returns silently, and the texts keep their current
        // values.
        String connect = DeviceUtils.getNetworkAccessType(getApplicationContext());
        if (connect.equals("ACCESS_TYPE_ERROR"))
            return;

        try {

            RequestParams params = new RequestParams(getApplicationContext());

            OKUtils.getInstance().request("http://api.dance.example/set/about", params, new OKUtils.Func1() {
                @Override
                public void onResult(HttpResult result) {
                    // Only code 200 is handled; any other result leaves the texts, preferences and
                    // cache untouched.
                    if (result.getCode() == 200) {
                        AboutusModel aboutusModel = gson.fromJson(result.getData().toString(), AboutusModel.class);
                        userAgreement = aboutusModel.data.useragt;
                        privacyPolicy = aboutusModel.data.privacyagt;
                        // The expire saved here is what the next onCreate passes to getCache.
                        // saveCache takes the data before the URL, the reverse of getCache's
                        // argument order.
                        SharedPreferencesUtil.put("aboutexpire", aboutusModel.expire);
                        UrlCache.saveCache(getApplicationContext(), result.getData().toString(), "http://api.dance.example/set/about");

                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so the analytics page time covers only the visible
        // period.
        MobclickAgent.onPageEnd("AboutActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AboutActivity");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this activity from the shared list, so a later finishAll does not reach it.
        BaseActivity.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A HOME key event exits the whole app through MyApplication and is consumed; other keys
        // get default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            MyApplication.getInstance().exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each row id maps to its own layout field, so only the row whose focus changed is
        // repainted.
        switch (v.getId()) {

            case R.id.about_1:
                updateFocusBackground(deviceInfoLayout, hasFocus);
                break;

            case R.id.about_2:
                updateFocusBackground(userAgreementLayout, hasFocus);
                break;

            case R.id.about_3:
                updateFocusBackground(privacyLayout, hasFocus);
                break;

        }
    }


    /**
     * A focused row gets the focus shape and an unfocused row the normal shape; onFocusChange is
     * the only caller.
     */
    public void updateFocusBackground(View view, boolean hasFocus) {
        if (hasFocus) {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_setting_focus_bkg));
        } else {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_setting_bkg));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()){
            case R.id.about_1:
                intent = new Intent(this, DeviceInfoActivity.class);
                this.startActivity(intent);
                break;

            case R.id.about_2:
                // The extras "agree" and "agreetitle" are the keys AgreementActivity reads. Before
                // the text has loaded, this click does nothing.
                if(userAgreement!=null && !userAgreement.isEmpty()){
                    intent = new Intent(this, AgreementActivity.class);
                    intent.putExtra("agree", userAgreement);
                    intent.putExtra("agreetitle", "\u805a\u4f1a\u8df3\u5e7f\u573a\u821e\u7528\u6237\u534f\u8bae");
                    this.startActivity(intent);
                }
                break;

            case R.id.about_3:
                // Same rule as the agreement row: a null or empty privacy text makes the click a
                // no-op.
                if(privacyPolicy!= null && !privacyPolicy.isEmpty()){
                    intent = new Intent(this, AgreementActivity.class);
                    intent.putExtra("agree", privacyPolicy);
                    intent.putExtra("agreetitle", "\u805a\u4f1a\u8df3\u5e7f\u573a\u821e\u9690\u79c1\u653f\u7b56");
                    this.startActivity(intent);
                }
                break;
        }
    }
}
