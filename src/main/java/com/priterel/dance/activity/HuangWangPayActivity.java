/*
 * Hosts a payment view. onCreate copies order details from string extras into a PayInfo. It then
 * fills extra device fields according to the integer extra "huan", and hands the activity and
 * PayInfo to the view. While the view is visible, the back key is routed to a script function in
 * the view's page.
 */
package com.priterel.dance.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dangbei.edeviceid.DeviceUtils;
import com.priterel.dance.R;

import tv.huan.huanpay4.HuanPayView;
import tv.huan.huanpay4.been.PayInfo;
import tv.huan.huanpay4.util.BigpadUtil;

public class HuangWangPayActivity extends Activity {

    public HuanPayView payView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huanwang_pay);

        payView = findViewById(R.id.webview);
        PayInfo payInfo = new PayInfo();
        payInfo.a = getIntent().getStringExtra("appSerialNo");//订单号
        payInfo.s = getIntent().getStringExtra("appPayKey");//应用AppKey
        payInfo.b = getIntent().getStringExtra("productName");//商品名称
        payInfo.c = getIntent().getStringExtra("productCount");//商品数量
        payInfo.e = getIntent().getStringExtra("productPrice");//商品价格
        payInfo.k = getIntent().getStringExtra("extension");  //透传参数
        payInfo.j = getIntent().getStringExtra("noticeUrl");   //订单结果回调地址
        // The signing type is fixed to "md5" for every order, whatever the extras say.
        payInfo.t = "md5";

        // A value of 1 fills the device fields from Build.MODEL and a device id lookup. A value of
        // 2 fills them from BigpadUtil lookups. Any other value, including the default 0 when the
        // extra is absent, leaves them unset.
        int isHuan = getIntent().getIntExtra("huan",0);
        if (isHuan==1){
            payInfo.l = "HUAN740";
            payInfo.r= Build.MODEL;//机器型号

            //機頂盒唯一碼，無法獲取時值為"HUAN000000"
            try {
                payInfo.m = DeviceUtils.b(this);//機頂盒唯一碼
            } catch (Exception e) {
                payInfo.m = "HUAN000000";//機頂盒唯一碼
            }

            payInfo.n = "HUANTEST000000";
        }else if(isHuan==2){
            BigpadUtil bigpadUtil=new BigpadUtil();
            payInfo.l = "BIGPAD";
            payInfo.r= bigpadUtil.a(this,bigpadUtil.a);
            payInfo.m = bigpadUtil.a(this,bigpadUtil.b);
            // Four lookups are joined with "|", so values A, B, C and D produce "A|B|C|D".
            payInfo.n = bigpadUtil.a(this,bigpadUtil.b)+"|"+bigpadUtil.a(this,bigpadUtil.c)+"|"+bigpadUtil
                    .a(this, bigpadUtil.d)+"|"+bigpadUtil.a(this,bigpadUtil.e);
        }
        payView.a(this, payInfo);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the pay view is visible, BACK is consumed and onKeyBack() runs in the page through
        // a javascript: URL. When the view is hidden, BACK goes to default handling. An exception
        // returns false, which marks the key as not handled.
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {//这样就是监听的系统的返回键
                if(payView.getVisibility()==View.VISIBLE){
                    payView.loadUrl("javascript:onKeyBack()");
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return super.onKeyDown(keyCode,event);
    }

}
