/*
 * Keeps per-group server address lists up to date on a dedicated HandlerThread and lets callers
 * pick an address by group name. start queues localLoader, which reads the cached file: a usable
 * cache defers the remote refresh by a day, and a missing or empty cache runs remoteLoader at
 * once. remoteLoader sends the held domainVersion to the server, adopts a reply whose resultCode
 * is 0 and reschedules itself daily, and otherwise retries after a growing delay. Addresses are
 * decrypted in place before callers read them. One instance is shared through getInstance.
 */
package com.ju.lib.datacommunication.network.http.address;

import android.os.Handler;
import android.os.HandlerThread;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DynamicAddressImpl implements DynamicAddressUseCase {//系统需要从域名切换到IP的类
    public final static String TAG = DynamicAddressImpl.class.getSimpleName();
    public DynamicAddressManager manager;
    public AddressResponse addressResponse;
    /**
     * This is the retry delay multiplier. Each failure waits retryCount times three minutes, then
     * adds one to the count until it reaches 480, so the longest wait is 1440 minutes.
     */
    public int retryCount = 1;
    public HandlerThread thread;
    public Handler handler;

    public static DynamicAddressImpl instance;

    /**
     * A missing file triggers an immediate remote load, while any other exception is only logged.
     */
    public Runnable localLoader = new Runnable() {
        @Override
        public void run() {
            try {
                HttpLog.debug(TAG, "get from local start:");
                AddressResponse addressResponseLocal = manager.loadFromFile();

                if (addressResponseLocal != null) {
                    addressResponse = addressResponseLocal;

                    decodeAddresses();

                    // 86400000 ms is 24 hours, so a cached list defers the next server check by a
                    // day.
                    postTask(remoteLoader, 86400000L);

                    HttpLog.debug(TAG, "doGetFromLocal mAddressResponse :" + addressResponse.toString());
                } else {
                    HttpLog.debug(TAG, "doGetFromLocal mAddressResponse is null");
                    postTask(remoteLoader, 0);
                }

            } catch (Exception e) {
                if (e instanceof FileNotFoundException) {
                    postTask(remoteLoader, 0);
                }
                HttpLog.debug(TAG, "get from local fail:" + e.toString());
            }
        }
    };

    public Runnable remoteLoader = new Runnable() {
        @Override
        public void run() {
            try {
                HttpLog.debug(TAG, "get from remote start:");

                // "0" is sent when no list is held yet or the held list has no domainVersion.
                String domainVersion = "0";
                AddressResponse mAddressResponseLatest = null;

                if (addressResponse != null && addressResponse.domainVersion != null && !"".equals(addressResponse.domainVersion)) {
                    domainVersion = addressResponse.domainVersion;
                }

                mAddressResponseLatest = manager.fetchRemote(domainVersion);

                if (mAddressResponseLatest != null) {
                    if (mAddressResponseLatest.resultCode == 0) {
                        addressResponse = mAddressResponseLatest;

                        decodeAddresses();

                        postTask(remoteLoader, 86400000L);//每隔一天去服务器获取一次

                        HttpLog.debug(TAG, "doGetFromRemote mAddressResponse :" + addressResponse.toString());
                    } else {
                        // With a retryCount of 2, the next attempt waits 2*3*60*1000 = 360000 ms,
                        // which is six minutes.
                        postTask(remoteLoader, retryCount * 3 * 60 * 1000);//如果请求失败,retryCount*3分钟后再试一次

                        if (480 > retryCount) {
                            retryCount++;
                        }

                    }
                } else {
                    postTask(remoteLoader, retryCount * 3 * 60 * 1000);//如果请求失败,retryCount*3分钟后再试一次

                    if (480 > retryCount) {
                        retryCount++;
                    }

                }
            } catch (Exception e) {
                // Exceptions from the fetch, such as an HttpException, take the same retry path.
                postTask(remoteLoader, retryCount * 3 * 60 * 1000);//如果请求失败,retryCount*3分钟后再试一次

                if (480 > retryCount) {
                    retryCount++;
                }
                HttpLog.debug(TAG, "get from remote fail:" + e.toString());
            }
        }
    };

    public DynamicAddressImpl(String filepath, String appVersion, String deviceId) {
        manager = new DynamicAddressManager(filepath, appVersion, deviceId);

        // The handler is bound to this thread's looper, so both loaders run one after another, off
        // the caller's thread.
        thread = new HandlerThread("DnamicAddress");
        thread.start();

        initHandler();
    }

    @Override
    public String resolveAddress(String type) {//使用ip地址替换url中的域名字符串
        List<String> list = getAddressList(type);
        if (list == null || list.isEmpty()) {
            return type;
        }

        return list.get(new Random().nextInt(list.size()));
    }

    @Override
    public void start() {
        postTask(localLoader, 0);
    }

    /**
     * Replaces each non-empty group's list with a new list of its decrypted entries, in the same
     * order, and leaves null or empty lists as they are. It runs right after a new response is
     * assigned.
     */
    public final void decodeAddresses() {//解析所有服务的地址

        List<AddressInfo> appServiceList = addressResponse.appServiceList;
        for (AddressInfo addressInfo : appServiceList) {
            if (addressInfo.addressList != null && !addressInfo.addressList.isEmpty()) {
                List<String> decodeAddress = new ArrayList<>();

                for (String encrypted : addressInfo.addressList) {
                    decodeAddress.add(DynamicAddressTools.decrypt(encrypted));
                }

                if (!decodeAddress.isEmpty()) {
                    addressInfo.addressList = decodeAddress;
                }
            }
        }
    }

    /**
     * Lazy singleton with double-checked locking, so arguments passed after the first creation are
     * ignored.
     */
    public static final DynamicAddressImpl getInstance(String filePath, String appVersion, String deviceId) {
        if (instance == null) {
            synchronized (DynamicAddressImpl.class) {
                if (instance == null) {
                    instance = new DynamicAddressImpl(filePath, appVersion, deviceId);
                }
            }
        }
        return instance;

    }

    public final void initHandler() {
        handler = new Handler(thread.getLooper());
    }

    /**
     * Removing pending copies first keeps at most one of each runnable queued, so a later schedule
     * replaces an earlier one.
     */
    public final void postTask(Runnable runnable, long delay) {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delay);
    }

    /**
     * Returns the first group whose addressType matches, handing back its list itself rather than
     * a copy. If no response is loaded, nothing matches, the list is empty or an exception occurs,
     * it returns a new list holding only addressType.
     */
    public List<String> getAddressList(String addressType) {//按照关键字获取地址列表
        List<String> retList = new ArrayList<>();
        try {
            if (addressResponse != null && addressResponse.appServiceList != null) {
                List<AddressInfo> infos = addressResponse.appServiceList;
                for (int i = 0; i < infos.size(); i++) {
                    AddressInfo info = infos.get(i);
                    if (addressType.equals(info.addressType)) {

                        if (info.addressList != null && !info.addressList.isEmpty()) {
                            List<String> addressList = info.addressList;
                            HttpLog.debug(TAG, "get address sucess:" + addressList.toString());
                            return addressList;
                        } else {
                            HttpLog.debug(TAG, "address found null:" + addressType);
                            retList.add(addressType);
                            return retList;
                        }
                    }
                }

                retList.add(addressType);

            } else {
                retList.add(addressType);
            }
            HttpLog.debug(TAG, "no address found:" + retList.toString());
            return retList;

        } catch (Exception e) {
            HttpLog.debug(TAG, "get address fail:" + e.toString());
            List<String> retList2 = new ArrayList<>();
            retList2.add(addressType);
            return retList2;
        }
    }
}
