/*
 * Converts a yuan amount to text with String.valueOf and adds ".00" only when there is no dot, so
 * 12.5 stays "12.5" and 5.0 stays "5.0".
 */
package com.yunos.tv.apppaysdk.util;

/**
 * 
 * 对价格进行convert的类
 * 
 */
public class PriceFormatter {

    /**
     *
     * 传入的是以元为单位的价格，以double表示，转换成带小数部分的字符串
     */
	public static String formatPrice(double price) {
		String p = String.valueOf(price);
		if (p.contains(".")) {
			String subfix = p.substring(p.indexOf("."));
			if (subfix.length() == 1) {
				p = p + "0";
			}
		} else {
			p = p + ".00";
		}
		return p;
	}
}
