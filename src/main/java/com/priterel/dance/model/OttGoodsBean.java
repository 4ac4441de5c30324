/*
 * Builds a product description from a JSON object, reading each value once in the constructor into
 * final fields that only getters expose.
 */
package com.priterel.dance.model;

import org.json.JSONObject;

public class OttGoodsBean {
    public final int productExpire;
    public final int productId;
    public final String originPrice;
    public final String price;
    public final String productMark;
    public final String productName;

    /**
     * Uses opt reads, so a missing key gives 0 for the ints and an empty string for the strings
     * instead of throwing. For example, {"p_id":7} gives productId 7 and productName "". A null
     * jsonObject throws NullPointerException at the first read.
     */
    public OttGoodsBean(JSONObject jsonObject) {
        productId = jsonObject.optInt("p_id");
        productName = jsonObject.optString("p_name");
        price = jsonObject.optString("p_price");
        productExpire = jsonObject.optInt("p_expire");
        originPrice = jsonObject.optString("p_priceori");
        productMark = jsonObject.optString("p_mark");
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
        // Leaves out originPrice and productMark.
        return "OttGoodsBean{productId=" + this.productId + ", productName='" + this.productName + '\'' + ", price='" + this.price + '\'' + ", productExpire=" + this.productExpire + '}';
    }
}
