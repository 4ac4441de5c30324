/*
 * Builds an immutable product record from one JSON object, reading id, name, price, expiry,
 * original price and remark by fixed keys.
 */
package com.priterel.dance.bean;

import org.json.JSONObject;

public class OttGoodsBean {

    private final int productId;
    private final String productName;
    private final String price;
    private final int productExpire;

    // 商品原价，非必须
    private final String originPrice;

    // 商品说明，非必须
    private final String productMark;

    public OttGoodsBean(JSONObject obj) {

        // optInt and optString do not throw on a missing key: an absent id or expiry becomes 0 and
        // an absent string becomes empty, so price may be an empty string.
        this.productId = obj.optInt("p_id");
        this.productName = obj.optString("p_name");
        this.price = obj.optString("p_price");
        this.productExpire = obj.optInt("p_expire");
        this.originPrice = obj.optString("p_priceori");
        this.productMark = obj.optString("p_mark");
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public String getPrice() {
        return price;
    }

    public int getProductExpire() {
        return productExpire;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductMark() {
        return productMark;
    }

    public String getProductName() {
        return productName;
    }

    @Override
    public String toString() {
        // originPrice and productMark are left out of this text.
        return "OttGoodsBean{" +
                "productId=" + productId +
                ", productName='" + productName + '\'' +
                ", price='" + price + '\'' +
                ", productExpire=" + productExpire +
                '}';
    }
}
