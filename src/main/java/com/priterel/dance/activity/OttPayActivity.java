/*
 * Loads the purchasable products for the current user, lists them as focusable text rows and
 * starts payment for the row that is clicked. onCreate posts the user id to the configured pay
 * URL, and goodsCallback fills the list and focuses the preselected row. pay hands the order to
 * HuangWangPayActivity for SDK types 1 and 2, and otherwise calls InitiaPaySDK with a parameter
 * map. payCallback marks the user as paid on success and finishes the page.
 */
package com.priterel.dance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.dance.R;
import com.priterel.dance.core.MyApplication;
import com.priterel.dance.model.OttContext;
import com.priterel.dance.model.OttGoodsBean;
import com.priterel.dance.model.OttPayBean;
import com.priterel.dance.model.UserBean;
import com.priterel.dance.tv.MediaPlayerFullScreenPlayActivity;
import com.priterel.dance.util.HttpUtil;
import com.priterel.paylibrary.impl.InitiaPaySDKIml;
import com.priterel.paylibrary.interfaces.InitiaPayResult;
import com.priterel.paylibrary.interfaces.InitiaPayResultCallBack;
import com.priterel.paylibrary.interfaces.InitiaPaySDK;

import java.util.HashMap;
import java.util.Map;

import app.basis.util.Logger;
import core.app.callback.DataCallback;
import core.app.manager.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订购页面：显示商品，选中后下单并显示支付二维码(或欢网/BIGPAD 支付)
 * extra vrfocus: 预选商品序号；isPlayer: 由播放页进入，支付成功后用原 intent 回到播放页
 */
public class OttPayActivity extends Activity {
    public TextView noticeText;
    public LinearLayout goodsLayout;
    /**
     * Child position of the row to focus once the list is built. A value outside the built rows is
     * ignored.
     */
    public int focusIndex;
    /**
     * Decides whether a successful payment reopens the full-screen player before the page
     * finishes.
     */
    public boolean isPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ott_pay);
        noticeText = (TextView) findViewById(R.id.pay_notice);
        goodsLayout = (LinearLayout) findViewById(R.id.pay_goods);
        focusIndex = getIntent().getIntExtra("vrfocus", 0);
        isPlayer = getIntent().getBooleanExtra("isPlayer", false);
        try {
            JSONObject body = new JSONObject();
            body.put("deviceid", AppContext.getInstance().getUser().getUserId());
            // goodsCallback is a field initializer, so it already exists when onCreate runs. If
            // building the body or posting throws, an error is logged and the list stays empty.
            HttpUtil.postJson(AppContext.getInstance().getConfig().getPayUrl(), body, goodsCallback);
        } catch (Exception e) {
            Logger.error(OttPayActivity.class.getName(), "加载商品失败:" + e.getMessage());
        }
    }

    // 商品列表：data{p_notice, datalist[{p_id,p_name,p_price,p_expire,p_priceori,p_mark}]}
    DataCallback goodsCallback = new DataCallback() {
        @Override
        public void onResult(JSONObject jsonObject) {
            // A missing data object or datalist stops here before any view is touched, so data is
            // non-null from this point on.
            JSONObject data = jsonObject.optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("datalist");
            if (list == null) {
                Logger.error(OttPayActivity.class.getName(), "商品数据错误:" + jsonObject);
                return;
            }
            noticeText.setText(data.optString("p_notice"));
            for (int i = 0; i < list.length(); i++) {
                final OttGoodsBean goods = new OttGoodsBean(list.optJSONObject(i));
                TextView item = new TextView(OttPayActivity.this);
                item.setText(goods.getProductName() + " " + goods.getPrice() + "元");
                item.setFocusable(true);
                // Each row captures its own final goods bean, so a click always pays for that
                // row's product.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pay(goods);
                    }
                });
                goodsLayout.addView(item);
            }
            // Focus is requested only after all rows are added, because the index refers to a
            // child position.
            if (focusIndex >= 0 && focusIndex < goodsLayout.getChildCount()) {
                goodsLayout.getChildAt(focusIndex).requestFocus();
            }
        }
    };

    public void pay(OttGoodsBean goods) {
        // The user id stands in as device id and user id here, and below as rigID and devID.
        UserBean user = AppContext.getInstance().getUser();
        OttPayBean payBean = new OttPayBean();
        payBean.setProductInfo(goods);
        payBean.setDeviceId(user.getUserId());
        payBean.setPackageName(getPackageName());
        payBean.setUserId(user.getUserId());
        int paysdk = OttContext.getInstance().getPaysdk();
        Logger.info(OttPayActivity.class.getName(), "订购:" + goods + ",paysdk=" + paysdk);
        // Both SDK types go to the same activity and are told apart by the huan extra. On this
        // path the page stays open and payCallback is not used.
        if (paysdk == 1 || paysdk == 2) {// 1 欢网, 2 BIGPAD
            Intent intent = new Intent(this, HuangWangPayActivity.class);
            intent.putExtra("appSerialNo", payBean.getOrderId());
            intent.putExtra("productName", payBean.getProductName());
            intent.putExtra("productCount", String.valueOf(payBean.getQuantity()));
            intent.putExtra("productPrice", String.valueOf(payBean.getPrice()));
            intent.putExtra("huan", paysdk);
            startActivity(intent);
            return;
        }
        // All other SDK types use the generic payment SDK. Every parameter is sent as a string,
        // and platID carries the SDK type.
        Map<String, Object> params = new HashMap<>();
        params.put("goodsName", payBean.getProductName());
        params.put("goodsID", String.valueOf(payBean.getProductId()));
        params.put("goodsPrice", String.valueOf(payBean.getPrice()));
        params.put("pkgName", payBean.getPackageName());
        params.put("rigID", payBean.getUserId());
        params.put("version", user.getVersion());
        params.put("platID", String.valueOf(paysdk));
        params.put("goodsdesc", payBean.getProductDesc());
        params.put("devID", payBean.getDeviceId());
        InitiaPaySDK paySDK = new InitiaPaySDKIml();
        // init is called on every payment, with this activity as context, before the pay helper is
        // fetched. The outcome comes back through payCallback.
        paySDK.init(this);
        paySDK.getPayHelper().pay(params, this, payCallback);
    }

    // 支付结果：只有支付服务器推送的结果才算已支付
    InitiaPayResultCallBack payCallback = new InitiaPayResultCallBack() {
        @Override
        public void onSuccess(InitiaPayResult result) {
            Logger.info(OttPayActivity.class.getName(), "支付成功:" + result.getMsg());
            // Sets the in-memory auth state and free flag to 1 locally, with no further server
            // call.
            AppContext.getInstance().getUser().setAuthState(1);
            MyApplication.getInstance().getConfigBean().setFree(1);
            if (isPlayer) {
                // The original intent is reused with all its extras and only its target class
                // changed, so the player gets the same data it had before payment.
                Intent intent = getIntent();
                intent.setClass(OttPayActivity.this, MediaPlayerFullScreenPlayActivity.class);
                startActivity(intent);
            }
            // The pay page closes after every success, whether or not the player was reopened.
            finish();
        }

        @Override
        public void onFailed(InitiaPayResult result) {
            // Failure and cancel only log. The page stays open, so another product can be chosen.
            Logger.error(OttPayActivity.class.getName(), "支付失败:" + result.getMsg());
        }

        @Override
        public void onCancle(InitiaPayResult result) {
            Logger.info(OttPayActivity.class.getName(), "取消支付:" + result.getMsg());
        }
    };
}
