/*
 * Assembles an order for a single product. Each instance receives its order id when it is created.
 * setProductInfo copies the id, name, price and mark from an OttGoodsBean, and the device, package
 * and user ids are set separately.
 */
package com.priterel.dance.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class OttPayBean {
    /**
     * Set once during construction, so a bean keeps the same order id for its whole life.
     */
    public final String orderId = getTradeNo();
    public String deviceId;
    public String packageName;
    public Double price;
    public String productDesc;
    public int productId;
    public String productName;
    public String userId;

    /**
     * Joins the current local time, formatted as yyyyMMddHHmmss (14 digits), with five random
     * digits, giving a 19-character string.
     */
    private String getTradeNo() {
        String tradeNo;
        Date date = new Date();
        tradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
        Random random = new Random();
        String randomNum = "";
        for (int i = 0; i < 5; i++) {
            // Appends one digit from 0 to 9 on each pass; string concatenation keeps leading
            // zeros, so the suffix always has five characters.
            randomNum = randomNum + random.nextInt(10);
        }
        return tradeNo + randomNum;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public Double getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Fixed at 1; there is no quantity field or setter.
     */
    public int getQuantity() {
        return 1;
    }

    public String getUserId() {
        return userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductInfo(OttGoodsBean goodsBean) {
        productId = goodsBean.getProductId();
        productName = goodsBean.getProductName();
        // Parses the price text. An empty p_price, which OttGoodsBean stores when the key is
        // missing, makes Double.valueOf throw NumberFormatException after productId and
        // productName have already been overwritten.
        price = Double.valueOf(goodsBean.getPrice());
        // The product mark becomes the description, replacing any value set earlier through
        // setProductDesc.
        productDesc = goodsBean.getProductMark();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
