/*
 * Builds a settings screen whose option rows each pair a RelativeLayout with a check ImageView,
 * covering a screen scale choice, a tvname mode, a tvcache mode and a fullplaymode choice, plus
 * one row that clears caches. onCreate reads each stored int through SharedPreferencesUtil and
 * shows the check mark that matches it. onClick writes the chosen int back under the same key and
 * moves the check mark, so the stored value and the visible mark stay in step. onFocusChange swaps
 * row backgrounds so the row holding key focus stands out. EventBus and BaseActivity registration
 * in onCreate are undone in onDestroy.
 */
package com.priterel.dance.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priterel.dance.R;
import com.priterel.dance.core.MyApplication;
import com.priterel.dance.glide.GlideCatchUtil;
import com.priterel.dance.model.MsgEvent;
import com.priterel.dance.utils.FileUtils;
import com.priterel.dance.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置页面
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener,
        View.OnFocusChangeListener{
    /**
     * Row layouts are grouped by section id ll_<section>_<option>: section 1 is scale, 2 is
     * tvname, 3 is the single clear-cache row, 4 is tvcache and 5 is fullplaymode.
     */
    public RelativeLayout scaleRow1Layout,scaleRow2Layout,clearCacheRowLayout,tvCacheRow1Layout,tvCacheRow2Layout;
    public RelativeLayout fullPlayRow1Layout,fullPlayRow2Layout,fullPlayRow3Layout,tvNameRow1Layout,tvNameRow2Layout,tvNameRow3Layout;
    /**
     * Shows the clear-cache label, with the current Glide cache size appended in brackets when it
     * is not "0".
     */
    public TextView  clearCacheTextView;

    /**
     * Within each group, the check image numbered n marks stored value n-1, and onCreate and
     * onClick leave exactly one of them VISIBLE for each value they handle.
     */
    public ImageView scaleCheck1Image,scaleCheck2Image,tvNameCheck1Image,tvNameCheck2Image,tvNameCheck3Image;
    public ImageView tvCacheCheck1Image,tvCacheCheck2Image;
    public ImageView fullPlayCheck1Image,fullPlayCheck2Image,fullPlayCheck3Image;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the settings screen fills the display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
        setContentView(R.layout.activity_setting);
        // Adds this activity to the shared BaseActivity list; onDestroy removes it again, so the
        // two calls must stay paired.
        BaseActivity.getInstance().addActivity(this);
        // 注册EventBus
        EventBus.getDefault().register(this);
        // These ids must exist in activity_setting, or findViewById returns null and the listener
        // calls below throw NullPointerException.
        scaleRow1Layout = findViewById(R.id.ll_1_1);
        scaleRow2Layout = findViewById(R.id.ll_1_2);
        tvNameRow1Layout = findViewById(R.id.ll_2_1);

        tvNameRow2Layout = findViewById(R.id.ll_2_2);
        tvNameRow3Layout = findViewById(R.id.ll_2_3);
        clearCacheRowLayout = findViewById(R.id.ll_3_1);

        tvCacheRow1Layout = findViewById(R.id.ll_4_1);
        tvCacheRow2Layout = findViewById(R.id.ll_4_2);

        fullPlayRow1Layout = findViewById(R.id.ll_5_1);
        fullPlayRow2Layout = findViewById(R.id.ll_5_2);
        fullPlayRow3Layout = findViewById(R.id.ll_5_3);

        scaleCheck1Image = findViewById(R.id.iv_1_1);
        scaleCheck2Image = findViewById(R.id.iv_1_2);
        tvNameCheck1Image = findViewById(R.id.iv_2_1);
        tvNameCheck2Image = findViewById(R.id.iv_2_2);
        tvNameCheck3Image = findViewById(R.id.iv_2_3);

        tvCacheCheck1Image = findViewById(R.id.iv_4_1);
        tvCacheCheck2Image = findViewById(R.id.iv_4_2);

        fullPlayCheck1Image = findViewById(R.id.iv_5_1);
        fullPlayCheck2Image = findViewById(R.id.iv_5_2);
        fullPlayCheck3Image = findViewById(R.id.iv_5_3);

        clearCacheTextView = findViewById(R.id.tv_set_clear);

        // Every row gets both listeners: focus only restyles the row, while click saves the choice
        // and updates the check marks.
        scaleRow1Layout.setOnFocusChangeListener(this);
        scaleRow1Layout.setOnClickListener(this);
        scaleRow2Layout.setOnFocusChangeListener(this);
        scaleRow2Layout.setOnClickListener(this);

        tvNameRow1Layout.setOnFocusChangeListener(this);
        tvNameRow1Layout.setOnClickListener(this);
        tvNameRow2Layout.setOnFocusChangeListener(this);
        tvNameRow2Layout.setOnClickListener(this);
        tvNameRow3Layout.setOnFocusChangeListener(this);
        tvNameRow3Layout.setOnClickListener(this);

        clearCacheRowLayout.setOnFocusChangeListener(this);
        clearCacheRowLayout.setOnClickListener(this);

        tvCacheRow1Layout.setOnFocusChangeListener(this);
        tvCacheRow1Layout.setOnClickListener(this);
        tvCacheRow2Layout.setOnFocusChangeListener(this);
        tvCacheRow2Layout.setOnClickListener(this);

        fullPlayRow1Layout.setOnFocusChangeListener(this);
        fullPlayRow1Layout.setOnClickListener(this);
        fullPlayRow2Layout.setOnFocusChangeListener(this);
        fullPlayRow2Layout.setOnClickListener(this);
        fullPlayRow3Layout.setOnFocusChangeListener(this);
        fullPlayRow3Layout.setOnClickListener(this);

        // getCacheSize is called twice and compared as a string, so a size string S gives the
        // label 清除缓存(S), while "0" gives the plain label.
        if (GlideCatchUtil.getInstance().getCacheSize().equals("0")){
            clearCacheTextView.setText("清除缓存");
        }else {
            clearCacheTextView.setText("清除缓存" + "(" + GlideCatchUtil.getInstance().getCacheSize() + ")");
        }

        //获取屏幕比例
        int screenScale = (int)SharedPreferencesUtil.get("scale",0);
        if (screenScale == 0){
            scaleCheck1Image.setVisibility(View.VISIBLE);
            scaleCheck2Image.setVisibility(View.GONE);
        }else{
            scaleCheck1Image.setVisibility(View.GONE);
            scaleCheck2Image.setVisibility(View.VISIBLE);
        }
        //获取tvname设置
        int tvNameSetting = (int)SharedPreferencesUtil.get("tvname",0);
        // Only 0, 1 and 2 are handled; any other stored value leaves all three images at the
        // visibility set in the layout.
        if (tvNameSetting == 0){
            tvNameCheck1Image.setVisibility(View.VISIBLE);
            tvNameCheck2Image.setVisibility(View.GONE);
            tvNameCheck3Image.setVisibility(View.GONE);
        }else if (tvNameSetting == 1){
            tvNameCheck1Image.setVisibility(View.GONE);
            tvNameCheck2Image.setVisibility(View.VISIBLE);
            tvNameCheck3Image.setVisibility(View.GONE);
        }else if (tvNameSetting == 2){
            tvNameCheck1Image.setVisibility(View.GONE);
            tvNameCheck2Image.setVisibility(View.GONE);
            tvNameCheck3Image.setVisibility(View.VISIBLE);
        }

        //获取tv缓存
        int tvCacheSetting = (int)SharedPreferencesUtil.get("tvcache",0);
        // As with scale, 0 selects the first row and any nonzero value selects the second.
        if (tvCacheSetting == 0){
            tvCacheCheck1Image.setVisibility(View.VISIBLE);
            tvCacheCheck2Image.setVisibility(View.GONE);
        }else{
            tvCacheCheck1Image.setVisibility(View.GONE);
            tvCacheCheck2Image.setVisibility(View.VISIBLE);
        }

        // 获取全屏播放
        int fullPlaySetting = (int)SharedPreferencesUtil.get("fullplaymode",0);
        // Same three-way mapping as tvname; values outside 0 to 2 change no image.
        if (fullPlaySetting == 0){
            fullPlayCheck1Image.setVisibility(View.VISIBLE);
            fullPlayCheck2Image.setVisibility(View.GONE);
            fullPlayCheck3Image.setVisibility(View.GONE);
        }else if (fullPlaySetting == 1){
            fullPlayCheck1Image.setVisibility(View.GONE);
            fullPlayCheck2Image.setVisibility(View.VISIBLE);
            fullPlayCheck3Image.setVisibility(View.GONE);
        }else if (fullPlaySetting == 2){
            fullPlayCheck1Image.setVisibility(View.GONE);
            fullPlayCheck2Image.setVisibility(View.GONE);
            fullPlayCheck3Image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here balances the register call in onCreate so EventBus holds no reference
        // to the destroyed activity.
        super.onDestroy();
        // 解除注册
        EventBus.getDefault().unregister(this);
        BaseActivity.getInstance().removeActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(MsgEvent event) {
        event.getEventType();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each row id maps to the field for the same row; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.ll_1_1:
                updateFocusBackground(scaleRow1Layout, hasFocus);
                break;
            case R.id.ll_1_2:
                updateFocusBackground(scaleRow2Layout, hasFocus);
                break;
            case R.id.ll_2_1:
                updateFocusBackground(tvNameRow1Layout, hasFocus);
                break;
            case R.id.ll_2_2:
                updateFocusBackground(tvNameRow2Layout, hasFocus);
                break;
            case R.id.ll_2_3:
                updateFocusBackground(tvNameRow3Layout, hasFocus);
                break;
            case R.id.ll_3_1:
                updateFocusBackground(clearCacheRowLayout, hasFocus);
                break;
            case R.id.ll_4_1:
                updateFocusBackground(tvCacheRow1Layout, hasFocus);
                break;
            case R.id.ll_4_2:
                updateFocusBackground(tvCacheRow2Layout, hasFocus);
                break;
            case R.id.ll_5_1:
                updateFocusBackground(fullPlayRow1Layout, hasFocus);
                break;
            case R.id.ll_5_2:
                updateFocusBackground(fullPlayRow2Layout, hasFocus);
                break;
            case R.id.ll_5_3:
                updateFocusBackground(fullPlayRow3Layout, hasFocus);
                break;

        }
    }

    /**
     * Chooses the focused drawable when the row gains focus and the plain drawable when it loses
     * it.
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
        // Each option case stores its value first and then sets the images of its group, so a
        // later onCreate shows the same mark.
        switch (v.getId()){
            case R.id.ll_1_1:
                SharedPreferencesUtil.put("scale", 0);
                scaleCheck1Image.setVisibility(View.VISIBLE);
                scaleCheck2Image.setVisibility(View.GONE);
                break;
            case R.id.ll_1_2:
                SharedPreferencesUtil.put("scale", 1);
                scaleCheck1Image.setVisibility(View.GONE);
                scaleCheck2Image.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_2_1:
                SharedPreferencesUtil.put("tvname", 0);
                tvNameCheck1Image.setVisibility(View.VISIBLE);
                tvNameCheck2Image.setVisibility(View.GONE);
                tvNameCheck3Image.setVisibility(View.GONE);
                break;
            case R.id.ll_2_2:
                SharedPreferencesUtil.put("tvname", 1);
                tvNameCheck1Image.setVisibility(View.GONE);
                tvNameCheck2Image.setVisibility(View.VISIBLE);
                tvNameCheck3Image.setVisibility(View.GONE);
                break;
            case R.id.ll_2_3:
                SharedPreferencesUtil.put("tvname", 2);
                tvNameCheck1Image.setVisibility(View.GONE);
                tvNameCheck2Image.setVisibility(View.GONE);
                tvNameCheck3Image.setVisibility(View.VISIBLE);
                break;
            // Clear-cache resets conf_video to 0, then reads the string stored under localnoticeid
            // (default "-1") and uses it as a key set to 0; for example, if localnoticeid holds
            // "17", key "17" becomes 0.
            case R.id.ll_3_1:
                SharedPreferencesUtil.put("conf_video", 0);
                SharedPreferencesUtil.put((String) SharedPreferencesUtil.get("localnoticeid", "-1"), 0);
                clearCache();
                // The label and toast are updated even when clearCache caught an IOException.
                clearCacheTextView.setText("清除缓存");
                Toast.makeText(this, "清除完成", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_4_1:
                SharedPreferencesUtil.put("tvcache", 0);
                tvCacheCheck1Image.setVisibility(View.VISIBLE);
                tvCacheCheck2Image.setVisibility(View.GONE);
                break;
            case R.id.ll_4_2:
                SharedPreferencesUtil.put("tvcache", 1);
                tvCacheCheck1Image.setVisibility(View.GONE);
                tvCacheCheck2Image.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_5_1:
                SharedPreferencesUtil.put("fullplaymode", 0);
                fullPlayCheck1Image.setVisibility(View.VISIBLE);
                fullPlayCheck2Image.setVisibility(View.GONE);
                fullPlayCheck3Image.setVisibility(View.GONE);
                break;
            case R.id.ll_5_2:
                SharedPreferencesUtil.put("fullplaymode", 1);
                fullPlayCheck2Image.setVisibility(View.VISIBLE);
                fullPlayCheck1Image.setVisibility(View.GONE);
                fullPlayCheck3Image.setVisibility(View.GONE);
                break;
            case R.id.ll_5_3:
                SharedPreferencesUtil.put("fullplaymode", 2);
                fullPlayCheck3Image.setVisibility(View.VISIBLE);
                fullPlayCheck1Image.setVisibility(View.GONE);
                fullPlayCheck2Image.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Clears the internal cache directory, and the external cache directory only when storage is
     * mounted and FileUtils reports storage permission.
     */
    public final void clearCache() {
        try {
            String path = null;
            if ("mounted".equals(Environment.getExternalStorageState()) && FileUtils.hasStoragePermission(this)) {
                // 先开放外部缓存目录的权限，再清理该目录
                String command = "chmod 777 " + this.getExternalCacheDir();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec(command);
                path = this.getExternalCacheDir().getPath();
            }
            // If exec threw IOException above, control jumps to the catch block and neither
            // directory is cleared.
            FileUtils.clearDirectory(this.getCacheDir().getPath());
            if (path != null) {
                FileUtils.clearDirectory(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Home key closes the whole app through MyApplication.exitApp and consumes the event;
        // every other key takes the default path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            MyApplication.getInstance().exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page span opened in onResume under the same name, so both names must
        // match.
        MobclickAgent.onPageEnd("SettingActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page span for this screen each time it returns to the foreground.
        MobclickAgent.onPageStart("SettingActivity");
    }
}
