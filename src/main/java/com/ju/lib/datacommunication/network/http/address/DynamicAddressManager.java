/*
 * Fetches the address list from the server and keeps a JSON copy of it on disk. fetchRemote sends
 * a signed GET through HttpManager's shared api, parses the XML body and saves it as JSON when
 * resultCode is 0. loadFromFile reads that JSON back. The file is ADDRESS.json inside the
 * directory given to the constructor.
 */
package com.ju.lib.datacommunication.network.http.address;

import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.XmlSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DynamicAddressManager {//主要用作获取和保存服务器的IP信息,有获取远端服务器的功能,也有读写本地文件的功能.
    private static final String TAG = "DynamicAddressManager";

    public String filePath; //文件位置
    public String appVersion; //应用的版本
    public String deviceId; //设备ID

    public DynamicAddressManager(String filePath, String appVersion, String deviceId) {
        // For example, a directory of /data/x gives /data/x/ADDRESS.json.
        this.filePath = filePath + "/ADDRESS.json";
        this.appVersion = appVersion;
        this.deviceId = deviceId;
    }

    /**
     * Returns null when the response is missing, unsuccessful or has no body, or when the XML does
     * not parse. A reply with a nonzero resultCode is returned but not saved, and an HttpException
     * from the request reaches the caller.
     */
    public AddressResponse fetchRemote(String domainVersion) throws HttpException {
        AddressResponse addressResponse = null;
        Map<String, String> params = new HashMap<>();
        params.put("domainVersion",domainVersion);
        // The common parameters are added before signing, so the sign covers them, and params does
        // not yet hold sign when the sign is computed.
        addCommonParams(params);//添加公共参数

        HiResponse response = HttpManager.getApi()
                .get()
                .setUrl("http://api-dynhost.vendor.example/pds/getAppPlatformDomainList")
                .addParams(params)
                .addParam("sign", HiCloudKey.createSign(params, HiCloudKey.getKey()))
                .setSignature(new XmlSignature())
                .execute();

        if (response!= null && response.isSuccessful() && response.getBody() != null) {
            String body = response.getBody().string();


            HttpLog.debug(TAG,"filepath:"+body);

            addressResponse = AddressResponse.parseXml(body);

            if (addressResponse != null) {
                try {
                    if (addressResponse.resultCode == 0){
                        HttpLog.debug(TAG,"filepath:"+this.filePath);
                        // A failed save is only logged, and the parsed response is still returned.
                        saveToFile(addressResponse);
                    }
                } catch (Exception e) {
                    HttpLog.debug(TAG,"save file fail:"+e.toString());
                }
            }
        }


        return addressResponse;
    }

    /**
     * Writes the toJson form so that loadFromFile can read it back with parseJson.
     */
    public final void saveToFile(AddressResponse response)  throws JSONException {
        String content = AddressResponse.toJson(response);


        HttpLog.debug(TAG,"save file content:"+content);

        DynamicAddressTools.saveToFile(content, this.filePath);


        HttpLog.debug(TAG,"save file success");
    }

    /**
     * Throws FileNotFoundException when the file is absent, which DynamicAddressImpl turns into an
     * immediate remote fetch. Empty content yields null, and malformed JSON throws JSONException.
     */
    public AddressResponse loadFromFile() throws FileNotFoundException, JSONException{
        AddressResponse addressResponse = null;

        boolean exist = DynamicAddressTools.fileExists(this.filePath);
        if (!exist) {
            throw new FileNotFoundException("file not found");
        }

        String content = DynamicAddressTools.readFromFile(this.filePath);

        HttpLog.debug(TAG,"read from file success:"+content);

        if (content != null && !"".equals(content)) {
            addressResponse = AddressResponse.parseJson(content);
        }

        HttpLog.debug(TAG,"read from file success");


        return addressResponse;
    }

    public final void addCommonParams(Map<String, String> params) {
        params.put("appVersion", "" + this.appVersion);
        params.put("refAppKey", "YOUR_REF_APP_KEY");
        params.put("version", "7.4");
        // The timestamp is in whole seconds, because integer division of currentTimeMillis by 1000
        // drops the remainder.
        params.put("timeStamp", "" + System.currentTimeMillis() / 1000);
        params.put("format", "0");
        params.put("languageId", "0");
        params.put("sourceType", "1");
        params.put("deviceId", this.deviceId);
    }

}
