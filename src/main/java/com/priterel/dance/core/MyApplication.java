package com.priterel.dance.core;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.os.Bundle;

import analytics.sdk.agent.AdConfigurator;
import analytics.sdk.config.AnalyticsSdk;

import com.priterel.dance.sdk.SdkInitializer;
import com.priterel.dance.tv.HomeKeyBroadCastReceiver;
import com.priterel.dance.tv.IndexActivity;
import com.priterel.dance.util.PrefsHelper;
import com.priterel.dance.watcher.ActivityWatcher;

import tvlayout.core.bean.AppInfo;
import tvlayout.core.bean.ConfigBean;
import tvlayout.core.manager.AppContext;

import app.basis.util.DeviceUtil;
import app.basis.util.Logger;

public class MyApplication extends Application {
    private AppInfo appInfo = null;
    private ConfigBean configBean = new ConfigBean();
    private ActivityWatcher activityWatcher = new ActivityWatcher();
    private HomeKeyBroadCastReceiver homeKeyReceiver;

    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private LifecycleCallbacks() {
        }

        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        public void onActivityDestroyed(Activity activity) {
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
        AnalyticsSdk.setDebug(false);
        AnalyticsSdk.init(this, "YOUR_APP_KEY", "Shafa", 1, null);
        AdConfigurator.setMode(AdConfigurator.Mode.AUTO);
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    public ConfigBean getConfigBean() {
        return this.configBean;
    }

    public void setAppInfo(AppInfo appInfo2) {
        this.appInfo = appInfo2;
    }

    public void onCreate() {
        super.onCreate();
        Logger.info(MyApplication.class.getName(), "进入应用!");
        if (AppContext.getInstance().getConfigBean() == null) {
            initStatistics();
            initSdkModule();
            PrefsHelper.init(this, "sp_dance");
            this.appInfo = new AppInfo();
            this.appInfo.setChannel(DeviceUtil.getChannel(this));
            this.appInfo.setVersion("test12");
            AppContext.getInstance().setAppInfo(this.appInfo);
            setAppInfo(this.appInfo);
            AppContext.getInstance().setConfigBean(this.configBean);
            AppContext.getInstance().setDebugMode(false);
            AppCore.getInstance().addActivityWatcher(this.activityWatcher);
            this.homeKeyReceiver = new HomeKeyBroadCastReceiver();
            registerReceiver(this.homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
            registerActivityCallbacks();
            return;
        }
        Logger.info(MyApplication.class.getName(), "重复进入应用，无需初始化!");
    }

    public void onTerminate() {
        Logger.info("MyApplication", "onTerminate()");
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
