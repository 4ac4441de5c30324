/*
 * Mutable settings read once by HttpManager.initialize: timeouts, retry and backoff, cache and DNS
 * directories, the HTTPS and DNS switches, and the dynamic address file and key. Fields are public
 * and also have getters, and a default applies to any field left untouched.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.core.HttpStack;

import java.io.File;

public class HttpConfig {
    /**
     * Both 5000 defaults are passed unchanged to the stack config's connect and read timeouts.
     */
    public  long connectTimeout = 5000;
    public  long readTimeout = 5000;
    /**
     * Only a value above zero makes HttpManager enable the stack cache, passing cacheDir along
     * with this delay.
     */
    public  long retryDelay = 0;
    public HttpStack.BackoffRetry backoffRetry;
    public File cacheDir;
    public boolean dnsEnabled = false;
    public String dnsAccount = "";
    public boolean httpsEnabled = true;
    public  File dnsCacheDir;
    public String addressKey = "";

    public File getAddressFile() {
        return addressFile;
    }

    /**
     * When non-null, HttpManager starts dynamic address resolution from this file's path, passing
     * addressKey and dnsAccount as the appVersion and deviceId arguments.
     */
    public File addressFile;

    public HttpStack.BackoffRetry getBackoffRetry() {
        return backoffRetry;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public long getRetryDelay() {
        return retryDelay;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public String getDnsAccount() {
        return dnsAccount;
    }

    public File getDnsCacheDir() {
        return dnsCacheDir;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public String getAddressKey() {
        return addressKey;
    }

    public boolean isHttpsEnabled() {
        return httpsEnabled;
    }

    public boolean isDnsEnabled() {
        return dnsEnabled;
    }

}
