/*
 * One service group's addresses, as parsed from the address list reply, with a readable form for
 * logging.
 */
package com.ju.lib.datacommunication.network.http.address;

import java.util.List;

public class AddressInfo {//定义服务的地址实体,可以是相同URL类型的地址有多个,用于地址列表获取

    public String addressType; // 分组

    public List<String> addressList; // 地址列表,多个地址保存到列表

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("addresstype:");
        sb.append(addressType);
        sb.append("addressList:");
        // Each address is followed by a semicolon, and addressList must be non-null here.
        for(String str : addressList){
            sb.append(str);
            sb.append(";");
        }
        sb.append("}");
        return sb.toString();
    }
}
