/*
 * Holds a parsed response envelope whose nested data carries a privacy agreement string.
 */
package com.priterel.dance.bean;

/**
 * 关于我们的协议
 */
public class AboutusModel {

    public int code;
    public int cost;
    public int expire;
    public String msg;
    public AboutusModel.AgreementData data;


    public class AgreementData {
        public String privacyagt;
    }


}
