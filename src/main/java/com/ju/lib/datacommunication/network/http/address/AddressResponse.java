/*
 * Holds the dynamic address list reply (result code, timestamp, domain version and per-group
 * address lists) and converts it between forms. parseXml reads the server's XML reply with a pull
 * parser, and parseJson reads the JSON cache on disk. toJson writes exactly the shape parseJson
 * expects, so a saved response reads back as long as its resultCode is 0 and its group list is not
 * empty. toString gives a dump for logs.
 */
package com.ju.lib.datacommunication.network.http.address;

import android.text.TextUtils;
import android.util.Xml;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class AddressResponse {
    /**
     * A value of 0 means success: parseJson rejects anything else, and callers only adopt or save
     * a response carrying 0.
     */
    public int resultCode; //请求结果码
    /**
     * After parseXml this is the XML value multiplied by 1000 (for example 42 becomes 42000), and
     * the JSON methods keep it exactly as stored.
     */
    public long timeStampRet;
    public String domainVersion;
    /**
     * It starts as an empty list so that toString can iterate it before anything is parsed, and
     * parseXml replaces it with a plain ArrayList.
     */
    public List<AddressInfo> appServiceList = new CopyOnWriteArrayList<>();

    /**
     * Returns null for null or empty input and whenever an exception escapes parsing; otherwise it
     * returns a response filled from whichever known tags appear.
     */
    public static AddressResponse parseXml(String xml){
        if(TextUtils.isEmpty(xml)){
            return null;
        }
        AddressResponse addressResponse = null;

        HttpLog.debug("AddressResponse", "addresslist back:"+xml);

        InputStream in = null;

        AddressInfo addressInfo = null;

        List<String> list = null;

        List<AddressInfo> appServiceList = null;

        addressResponse = new AddressResponse();

        try {
            in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try{
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in,"UTF-8");
            int eventType = parser.getEventType();

            // Events arrive in document order, and the three holders rely on the nesting
            // appServiceList, then addressInfo, then addressType or addressList, then address.
            while(eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:

                        break;

                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // The response root is accepted without action. Only response, resultCode
                        // and timeStampRet match case-insensitively, and the other tags must match
                        // exactly.
                        if (name.equalsIgnoreCase("response")) {
                            ;
                        } else if (name.equalsIgnoreCase("resultCode")) {
                            // nextText consumes the element's text and leaves the parser on its
                            // END_TAG, which parser.next() then skips, so the END_TAG branch never
                            // sees these leaf tags.
                            String resultCode = parser.nextText();
                            if(resultCode != null && !resultCode.equals("")){
                                // A non-numeric value throws NumberFormatException, which the
                                // catch below turns into a null result for the whole parse.
                                addressResponse.resultCode = Integer.valueOf(resultCode);
                            }
                        } else if (name.equalsIgnoreCase("timeStampRet")) {
                            String timeStamp = parser.nextText();
                            if(timeStamp != null && !timeStamp.equals("")){
                                addressResponse.timeStampRet = Long.valueOf(timeStamp);
                                addressResponse.timeStampRet = addressResponse.timeStampRet * 1000;
                            }
                        } else if (name.equals("domainVersion")) {
                            String domain = parser.nextText();
                            if(domain != null && !domain.equals("")){
                                addressResponse.domainVersion = domain;
                            }

                        } else if (name.equals("appServiceList")) {
                            // A fresh collection is started here and only reaches the response
                            // when the matching end tag arrives.
                            appServiceList = new ArrayList<>();

                        } else if (name.equals("addressInfo")) {
                            addressInfo = new AddressInfo();
                        } else if (name.equals("addressType")) {
                            String type = parser.nextText();
                            if(type != null && !type.equals("")){
                                addressInfo.addressType = type;
                            }
                        } else if (name.equals("addressList")) {
                            list = new ArrayList<>();
                        } else if (name.equals("address")) {
                            String addr = parser.nextText();
                            if(addr != null && !addr.equals("")){
                                list.add(addr);
                            }
                        }
                        break;

                    // End tags commit the pieces upward: the address list into its AddressInfo,
                    // the AddressInfo into the group list, and the group list into the response.
                    // Each holder is cleared for the next sibling.
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if(name.equals("addressList")){

                            addressInfo.addressList = list;
                            list = null;
                        }else if(name.equalsIgnoreCase("addressInfo")){
                            appServiceList.add(addressInfo);
                            addressInfo = null;
                        }else if(name.equalsIgnoreCase("appServiceList")){
                            addressResponse.appServiceList = appServiceList;
                            appServiceList = null;
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch(Exception e){
            e.printStackTrace();
            return null;
        } finally{
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return addressResponse;

    }

    /**
     * Returns null for null or empty text, a nonzero resultCode, or a missing or empty
     * appServiceList. Malformed JSON or a missing timeStampRet throws JSONException.
     */
    public static AddressResponse parseJson(String json) throws JSONException {
        if(json == null || "".equals(json)){
            return null;
        }

        JSONObject object = new JSONObject(json);

        // optInt yields 0 when the key is absent, so a document without resultCode counts as
        // success.
        int resultCode = object.optInt("resultCode");

        if(resultCode != 0 ){
            return null;
        }

        AddressResponse mAddressResponse = new AddressResponse();

        mAddressResponse.resultCode = resultCode;

        mAddressResponse.domainVersion = object.optString("domainVersion");
        // Unlike the opt calls, getLong throws when the key is missing.
        mAddressResponse.timeStampRet = object.getLong("timeStampRet");

        JSONArray appServiceArray = object.optJSONArray("appServiceList");
        if(appServiceArray == null || appServiceArray.length() == 0){
            return null;
        }

        List<AddressInfo> appServiceList = new CopyOnWriteArrayList<>();

        for(int i = 0; i < appServiceArray.length(); i++ ){
            AddressInfo mAddressInfo = new AddressInfo();

            JSONObject appService = appServiceArray.getJSONObject(i);
            mAddressInfo.addressType = appService.optString("addressType");

            JSONArray addresses = appService.optJSONArray("addressList");

            List<String> addressList = new ArrayList<>();

            // An absent addressList gives an empty list. Entries that are not objects become empty
            // strings, so list positions are kept.
            if(addresses != null){
                for(int j = 0 ; j < addresses.length(); j++){
                    JSONObject address = addresses.optJSONObject(j);
                    if(address != null){
                        addressList.add(address.optString("address"));
                    }else{
                        addressList.add("");
                    }
                }
            }

            mAddressInfo.addressList = addressList;

            appServiceList.add(mAddressInfo);
        }

        mAddressResponse.appServiceList = appServiceList;

        return mAddressResponse;
    }

    /**
     * Each group is rendered through AddressInfo.toString.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("{");
        sb.append("resultCode:");
        sb.append(resultCode);
        sb.append(";");
        sb.append("timeStampRet:");
        sb.append(timeStampRet);
        sb.append(";");
        sb.append("domainVersion:");
        sb.append(domainVersion);
        sb.append(";");
        sb.append("appServiceList:");
        for(AddressInfo info : appServiceList){
            sb.append("addressInfo:");
            sb.append(info.toString());
            sb.append(";");
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * Inverse of parseJson: each address string is wrapped as an object under an address key, the
     * shape parseJson unpacks. Returns null for a null response, and a null group list is written
     * as an empty array.
     */
    public  static String toJson(AddressResponse response) throws JSONException {
        if(response == null){
            return null;
        }

        JSONObject object = new JSONObject();

        object.put("resultCode", response.resultCode);
        object.put("domainVersion",response.domainVersion);
        object.put("timeStampRet",response.timeStampRet);

        JSONArray appserviceArray = new JSONArray();
        List<AddressInfo> appServerList = response.appServiceList;
        if(appServerList != null) {
            for (AddressInfo address : appServerList) {
                JSONObject appServerObject = new JSONObject();
                appServerObject.put("addressType", address.addressType);

                JSONArray addresses = new JSONArray();

                List<String> addressList = address.addressList;

                if (addressList != null) {
                    for (String str : addressList) {
                        JSONObject addressObj = new JSONObject();
                        addressObj.put("address", str);
                        addresses.put(addressObj);
                    }

                }

                appServerObject.put("addressList", addresses);

                appserviceArray.put(appServerObject);
            }
        }

        object.put("appServiceList", appserviceArray);

        return object.toString();
    }

}
