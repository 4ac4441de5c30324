/*
 * Shows a splash logo, then loads home album data from a URL cache or the network and moves on to
 * TabMainActivity. Message 10040 drives the next step and can arrive twice: once when data is
 * ready and once from a 3000 ms fallback. If "agreedialog" is not 1, a UserAgreeDialog is shown
 * instead of navigating. navigated and the null check on userAgreeDialog keep repeated messages
 * from starting two activities or stacking dialogs.
 */
package com.priterel.dance.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priterel.dance.R;
import com.priterel.dance.model.HomeAlbumModel;
import com.priterel.dance.utils.DeviceUtils;
import com.priterel.dance.utils.FileUtils;
import com.priterel.dance.utils.HttpResult;
import com.priterel.dance.utils.OKUtils;
import com.priterel.dance.utils.RequestParams;
import com.priterel.dance.utils.SharedPreferencesUtil;
import com.priterel.dance.utils.UrlCache;
import com.priterel.dance.view.UserAgreeDialog;

public class SplashActivity extends Activity{
    public String tag = "SplashActivity";
    /**
     * Set on the first navigation so a second 10040 message cannot start TabMainActivity again.
     */
    public boolean navigated = false;
    public Gson gson;
    public ImageView logoImage;


   // 10040: 跳转到主页（或弹出用户协议）
   @SuppressLint("HandlerLeak")
   public Handler handler = new Handler() {
       @Override
       public void handleMessage(Message msg) {
           if (msg.what == 10040) {
               if ((int)SharedPreferencesUtil.get("agreedialog",0) == 1) {
                   if (!navigated) {
                       navigated = true;
                       Intent intent = new Intent();
                       intent.setClass(SplashActivity.this, TabMainActivity.class);
                       SplashActivity.this.startActivity(intent);
                       finish();
                   }
               }else{
                   if (userAgreeDialog == null){
                       userAgreeDialog = new UserAgreeDialog(SplashActivity.this);
                       userAgreeDialog.show();
                   }
               }
           }
       }
   };

    public UserAgreeDialog userAgreeDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
        setContentView(R.layout.activity_splash);
        // One Gson instance serves both the cached and the network parse paths.
        gson = new GsonBuilder().disableHtmlEscaping().create();
        BaseActivity.getInstance().addActivity(this);
        logoImage = findViewById(R.id.iv_dangbei);
        ImageView splashImage = findViewById(R.id.iv_splash);

        logoImage.setVisibility(View.VISIBLE);
        logoImage.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.dangbeilogo));
        loadHomeData();
        // This fallback fires after 3000 ms even when there is no network and no cache, so the
        // splash always moves on or shows the agreement.
        handler.sendEmptyMessageDelayed(10040, 3000);
    }

    @Override
    public void onDestroy() {
        // Removing pending messages before teardown stops the delayed 10040 from navigating or
        // opening a dialog after destroy.
        handler.removeCallbacksAndMessages(null);
        BaseActivity.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for Back skips super.onKeyDown, so the default Back handling there does
        // not run.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 首页数据处理
     */
    public final void loadHomeData() {
        // gcwexpire stays 0 until a successful network response stores one; 0 forces a network
        // request.
        int expire = (int)SharedPreferencesUtil.get("gcwexpire",0);
        if (expire != 0) {
            String url = "http://api.app.example/index/gcwvip";
            String result = UrlCache.getCache(this,url,expire);
            // A null cache result falls back to the network, while an empty string sends nothing
            // and leaves the 3000 ms fallback to advance.
            if (result != null){
                if (!result.isEmpty()){
                    HomeAlbumModel albumModelData = gson.fromJson(result, HomeAlbumModel.class);
                    if (albumModelData != null){
                        handler.sendEmptyMessage(10040);
                    }
                }
            }else{
                requestHomeData();
            }
        } else {
            requestHomeData();
        }
    }

    public void requestHomeData() {
        // With no usable network no request is made, and only the delayed message moves the splash
        // on.
        if (!DeviceUtils.getNetworkAccessType(this).equals("ACCESS_TYPE_ERROR")) {
            try {
                RequestParams params = new RequestParams(this);
                OKUtils.getInstance().request("http://api.app.example/index/gcw", params, new OKUtils.Func1(){
                    @Override
                    public void onResult(final HttpResult result) {
                        // Only a 200 result that parses to a non-null model stores the expiry,
                        // caches the data under the gcwvip URL read by loadHomeData, and triggers
                        // 10040 early.
                        if (result.getCode() == 200) {
                            HomeAlbumModel albumModelData = gson.fromJson(result.getData().toString(), HomeAlbumModel.class);
                            if (albumModelData != null) {
                                SharedPreferencesUtil.put("gcwexpire", albumModelData.expire);
                                UrlCache.saveCache(SplashActivity.this, result.getData().toString(), "http://api.app.example/index/gcwvip");
                                handler.sendEmptyMessage(10040);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // A failure while building or sending the request is only printed; the delayed
                // message still fires.
                e.printStackTrace();
            }
        }
    }

}
