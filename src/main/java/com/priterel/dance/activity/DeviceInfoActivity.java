/*
 * Fills seven text views with device details: app version with a build tag, device id, storage,
 * CPU, an OTT id, MAC address and model. Each value comes from DeviceUtils or OttDeviceUtils. All
 * values are read once in onCreate and are not refreshed afterwards.
 */
package com.priterel.dance.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.priterel.dance.R;
import com.priterel.dance.core.MyApplication;
import com.priterel.dance.utils.DeviceUtils;
import com.priterel.dance.utils.OttDeviceUtils;

public class DeviceInfoActivity extends AppCompatActivity {
    public TextView versionText;
    public TextView deviceIdText;
    public TextView storageText;
    public TextView cpuText;
    public TextView ottIdText;
    public TextView macText;
    public TextView modelText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉Activity上面的状态条
        setContentView(R.layout.activity_device_info);

        versionText = findViewById(R.id.tv_deviceinfo1);
        deviceIdText = findViewById(R.id.tv_deviceinfo2);
        storageText = findViewById(R.id.tv_deviceinfo3);
        cpuText = findViewById(R.id.tv_deviceinfo4);
        ottIdText = findViewById(R.id.tv_deviceinfo5);
        macText = findViewById(R.id.tv_deviceinfo6);
        modelText = findViewById(R.id.tv_deviceinfo7);


        //设置版本号
        String packageName = getPackageName();
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo packageInfo;
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            packageInfo = pm.getPackageInfo(packageName, 0);
            String version = packageInfo.versionName;
            // The label is "v", the versionName, "_", the build tag and a fixed suffix. For
            // example, versionName "1.2" and tag "t" give "v1.2_t_" followed by the suffix.
            versionText.setText("v" + version + "_" + DeviceUtils.getBuildTag() + "_Dangbei");
        } catch ( PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Each remaining field is set straight from its helper's returned string, with no
        // formatting here.
        deviceIdText.setText(DeviceUtils.getDeviceId(this));
        storageText.setText(DeviceUtils.getStorageInfo(this));
        cpuText.setText(DeviceUtils.getCpuInfo());
        ottIdText.setText(OttDeviceUtils.getOttId(this));
        macText.setText(DeviceUtils.getMacAddress(this));
        modelText.setText(DeviceUtils.getModel());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // HOME exits the whole app through MyApplication and is consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            MyApplication.getInstance().exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
