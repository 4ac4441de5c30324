/*
 * Builds and holds the process-wide IHttpApi. getApi lazily creates it from a default HttpConfig
 * under double-checked locking, and initialize can also be called directly, replacing the api each
 * time. initialize copies the config into an HttpStackConfig, adds an HTTP DNS resolver backed by
 * its own short-timeout stack when DNS is enabled, and attaches the dynamic address use case when
 * an address file is set. It then builds the stack, the client and the api, and calls init on the
 * client last. The resolver and the address use case are also published in static fields.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.address.DynamicAddressImpl;
import com.ju.lib.datacommunication.network.http.address.DynamicAddressUseCase;
import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.dns.HttpDns;
import com.ju.lib.datacommunication.network.http.impl.HttpStackImpl;

public class HttpManager {
    private final static String TAG = "HTTP." + HttpManager.class.getSimpleName();

    /**
     * It is volatile so that the unlocked null check in getApi sees a fully built instance.
     */
    public volatile static IHttpApi api;

    public static HttpStack.Dns dnsResolver = null;

    public static DynamicAddressUseCase addressUseCase = null;

    public static final IHttpApi getApi(){
        if(api == null){
            synchronized (HttpManager.class){
                if(api == null){
                    initialize(new HttpConfig());
                }
            }
        }

        return api;
    }
    public static void initialize(HttpConfig config){
        HttpStackImpl mDnsStack = null;


        HttpStack.HttpStackConfig mStackConfig = new HttpStack.HttpStackConfig();
        mStackConfig.setReadTimeout(config.getReadTimeout());
        mStackConfig.setConnectTimeout(config.getConnectTimeout());
        mStackConfig.setHttpsEnabled(config.isHttpsEnabled());
        // Retry is always on for the main stack, unlike the DNS stack that createStack builds.
        mStackConfig.setRetryEnabled(true);
        mStackConfig.setBackoffRetry(config.getBackoffRetry());

        if(config.getRetryDelay() > 0){
            mStackConfig.setCache(config.getCacheDir(),config.getRetryDelay());
        }



        if(config.isDnsEnabled()){
            // On the first initialization there is no existing stack, and later calls pass the
            // current api's stack into the new DNS stack.
            if(api == null){
             mDnsStack = createStack(config, null);
            }else{
                mDnsStack = createStack(config, (HttpStackImpl)api.getHttpClient().getHttpStack());
            }

            dnsResolver = new HttpDns(new HiHttpClient(mDnsStack),config.getDnsCacheDir(),config.getDnsAccount());
            mStackConfig.setDns(dnsResolver);
        }

        if(config.getAddressFile() != null){
            addressUseCase = DynamicAddressImpl.getInstance(config.getAddressFile().getPath(),config.getAddressKey(),config.getDnsAccount());

            mStackConfig.setDynamicAddress(addressUseCase);
        }

        HttpStackImpl mStack = new HttpStackImpl(mStackConfig,mDnsStack);
        HiHttpClient mClient = new HiHttpClient(mStack);

        api = new HttpApiImpl(mClient);

        mClient.init();
    }

    public static HttpStackImpl createStack(HttpConfig config,HttpStackImpl mDnsStack){
        HttpStack.HttpStackConfig mStackConfig = new HttpStack.HttpStackConfig();
        // The DNS lookup stack always uses 500 for both timeouts, plain HTTP and no retry,
        // whatever the config says.
        mStackConfig.setReadTimeout(500);
        mStackConfig.setConnectTimeout(500);
        mStackConfig.setHttpsEnabled(false);
        mStackConfig.setRetryEnabled(false);
        return new HttpStackImpl(mStackConfig, mDnsStack);
    }

}
