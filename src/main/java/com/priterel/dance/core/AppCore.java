/*
 * Lazily created process-wide singleton that keeps a list of activity watchers. It does not store
 * the global configuration itself but fetches it from MyApplication on each call.
 */
package com.priterel.dance.core;

import com.priterel.dance.model.ConfigBean;
import com.priterel.dance.watcher.ActivityWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用核心：页面监听登记，全局配置
 */
public class AppCore {
    private static AppCore instance = null;
    private List<ActivityWatcher> activityWatchers = new ArrayList<ActivityWatcher>();

    /**
     * Synchronized so that two threads calling it for the first time cannot create two instances.
     */
    public static synchronized AppCore getInstance() {
        if (instance == null) {
            instance = new AppCore();
        }
        return instance;
    }

    public void addActivityWatcher(ActivityWatcher watcher) {
        // Duplicates are not filtered: adding the same watcher twice keeps two entries.
        activityWatchers.add(watcher);
    }

    /**
     * 全局配置，与 MyApplication.getConfigBean() 是同一个对象
     */
    public ConfigBean getConfig() {
        return MyApplication.getInstance().getConfigBean();
    }
}
