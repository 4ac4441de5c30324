package com.priterel.dance.watcher;

/**
 * 页面监听，由 MyApplication 登记到 AppCore
 */
public class ActivityWatcher {
}
