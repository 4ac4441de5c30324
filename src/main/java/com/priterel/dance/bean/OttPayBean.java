/*
 * Collects the fields of one payment order: a generated order id, device, package, user and the
 * product copied from an OttGoodsBean. The order id is fixed when the object is created. The other
 * fields are filled through setters, and setProductInfo supplies the product id, name, price and
 * description together.
 */
package com.priterel.dance.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class OttPayBean {

    // 订单ID（商户自己生成）
    private final String orderId = getTradeNo();

    // 设备标识
    private String deviceId;

    // 商户APP 包名
    private String packageName;

    // 商品ID
    private int productId;

    // 商品名称
    private String productName;

    // 商品价格
    private Double price;

    // 商品描述
    private String productDesc;

    // 用户ID
    private String userId;

    /**
     * Joins the current local time as yyyyMMddHHmmss with five random decimal digits, so the id is
     * 14 plus 5 = 19 digits long.
     */
    private String getTradeNo() {
        Date date = new Date();
        String dateStr = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
        Random r = new Random();
        //后面随机生成5位数
        String str = "";
        for (int i = 0; i < 5; i++) {
            str += r.nextInt(10);
        }
        return dateStr + str;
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

    // 商品数量，固定为1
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

    public void setProductInfo(OttGoodsBean bean) {
        this.productId = bean.getProductId();
        this.productName = bean.getProductName();
        // Double.valueOf throws NumberFormatException when the goods price is empty or not
        // numeric, for example for goods built from JSON without p_price.
        this.price = Double.valueOf(bean.getPrice());
        // Replaces any description set earlier through setProductDesc with the goods remark.
        this.productDesc = bean.getProductMark();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
