/*
 * Sets up process-wide state when the application starts: analytics, a bundled SDK, shared
 * preferences, and an app-info bean that is handed to the shared AppContext together with the
 * config bean. A receiver for the system-dialog-close broadcast is registered here. It is later
 * unregistered either when IndexActivity is destroyed, through the lifecycle callbacks, or on
 * termination, whichever comes first. Clearing the field after unregistering keeps the second path
 * from unregistering it twice. The static instance is set only once onCreate has run.
 */
package com.priterel.dance.core;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import com.priterel.dance.sdk.SdkInitializer;
import com.priterel.dance.tv.HomeKeyBroadCastReceiver;
import com.priterel.dance.tv.IndexActivity;
import com.priterel.dance.activity.BaseActivity;
import com.priterel.dance.utils.SharedPreferencesUtil;
import com.priterel.dance.watcher.ActivityWatcher;

import com.priterel.dance.model.UserBean;
import com.priterel.dance.model.ConfigBean;
import core.app.manager.AppContext;

import app.basis.util.DeviceUtil;
import app.basis.util.Logger;

public class MyApplication extends Application {
    /**
     * Assigned at the start of onCreate; getInstance returns null before that.
     */
    private static MyApplication instance;
    private UserBean appInfo = null;
    private ConfigBean configBean = new ConfigBean();
    private ActivityWatcher activityWatcher = new ActivityWatcher();
    private HomeKeyBroadCastReceiver homeKeyReceiver;

    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private LifecycleCallbacks() {
        }

        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        public void onActivityDestroyed(Activity activity) {
            // Only the destruction of IndexActivity releases the receiver; other activities leave
            // it registered.
            if (activity instanceof IndexActivity) {
                Logger.info(LifecycleCallbacks.class.getName(), "解除广播");
                if (MyApplication.this.homeKeyReceiver != null) {
                    MyApplication.this.unregisterReceiver(MyApplication.this.homeKeyReceiver);
                    MyApplication.this.homeKeyReceiver = null;
                }
            }
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }
    }

    private void initSdkModule() {
        SdkInitializer.init(this, "8");
    }

    private void initStatistics() {
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this, "YOUR_APP_KEY", "Shafa", 1, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public ConfigBean getConfigBean() {
        return this.configBean;
    }

    /**
     * 退出应用：关闭已登记的页面并结束进程
     */
    public void exitApp() {
        BaseActivity.getInstance().finishAll();
        // Pages are finished first so their teardown runs before the process is killed outright.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void setAppInfo(UserBean appInfo) {
        this.appInfo = appInfo;
    }

    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.info(MyApplication.class.getName(), "进入应用!");
        // Initialisation runs only when AppContext holds no config yet; otherwise onCreate just
        // logs and returns, and neither the receiver nor the lifecycle callbacks get registered.
        if (AppContext.getInstance().getConfig() == null) {
            initStatistics();
            initSdkModule();
            SharedPreferencesUtil.init(this, "sp_dance");
            this.appInfo = new UserBean();
            // The channel is read through the device utility, while the version string is fixed.
            this.appInfo.setChannel(DeviceUtil.getChannel(this));
            this.appInfo.setVersion("test12");
            AppContext.getInstance().setAppInfo(this.appInfo);
            setAppInfo(this.appInfo);
            AppContext.getInstance().setConfigBean(this.configBean);
            AppContext.getInstance().setDebugMode(false);
            AppCore.getInstance().addActivityWatcher(this.activityWatcher);
            this.homeKeyReceiver = new HomeKeyBroadCastReceiver();
            // The filter matches the broadcast the system sends when it closes system dialogs,
            // which includes a Home key press.
            registerReceiver(this.homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
            registerActivityCallbacks();
            return;
        }
        Logger.info(MyApplication.class.getName(), "重复进入应用，无需初始化!");
    }

    public void onTerminate() {
        Logger.info("MyApplication", "onTerminate()");
        // Unregistering is wrapped so that an exception here cannot stop super.onTerminate from
        // running.
        try {
            if (this.homeKeyReceiver != null) {
                unregisterReceiver(this.homeKeyReceiver);
                this.homeKeyReceiver = null;
            }
        } catch (Exception e) {
            Logger.error(MyApplication.class.getName(), "onTerminate()异常:" + e.getMessage());
        }
        super.onTerminate();
    }
}
