/*
 * Shows a splash screen while it loads the remote configuration, identifies the device and user,
 * checks free-use authorization, then routes to the first real screen. onCreate reads the launch
 * extras and calls loadConfig, either directly or, in USB mode, once the USB lookup finds its
 * folder. The config callback hands the response to responseAfter, which fills shared AppContext
 * and config state. responseAfter then starts the welcome countdown either at once (USB mode) or
 * through setUserInfo, whose authorization reply in ottAuthCallback starts it. The TimerTask posts
 * one message per second to the main-looper handler, which updates the countdown label and finally
 * calls startIndexActivity; that method opens IndexActivity for the default page, or requests a
 * video or page and lets getVideoCallback or getToPageCallback open the target and finish this
 * activity.
 */
package com.priterel.dance.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priterel.dance.core.MyApplication;
import com.priterel.dance.device.AppDefaults;
import com.priterel.dance.device.DeviceInfoInit;
import com.priterel.dance.util.PrefKeys;
import com.priterel.dance.util.DateUtil;
import com.priterel.dance.util.HttpUtil;
import com.priterel.dance.utils.SharedPreferencesUtil;
import com.priterel.paylibrary.utils.InitiaAESUtils;

import core.app.bean.UiDataParser;
import com.priterel.dance.model.ConfigBean;
import com.priterel.dance.model.OttContext;
import core.app.bean.PageBean;
import com.priterel.dance.model.UserBean;
import core.app.bean.VideoItem;
import core.app.manager.AppContext;
import core.app.callback.DataCallback;
import core.app.callback.UsbCallback;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import app.basis.util.ImageHelper;
import app.basis.util.DensityUtil;
import app.basis.util.ImageLoader;
import app.basis.util.HttpClient;
import app.basis.util.ActionDispatcher;
import app.basis.util.Logger;
import app.basis.util.AppVersion;
import app.basis.util.ApkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Message codes for handler: SUCCESS ends the countdown and routes onward, TIME_OUT carries
     * the remaining seconds in arg1, and SHOW_DIALOG is accepted but does nothing.
     */
    public static final int SHOW_DIALOG = 2;
    public static final int SUCCESS = 1;
    private static final int TIME_OUT = 3;             // 倒计时更新
    private String configUrl = "http://203.0.113.10:8082/fitnessNEW/ott_config.jsp";
    private String toPageUrl = "http://203.0.113.10:8082/fitnessNEW/ott_skiptopage.jsp";
    private String postversionUrl = "http://203.0.113.10:8082/fitnessNEW/ott_userregist.jsp";
    private String bgUrl = "http://203.0.113.10:8082/fitnessNEW/ott_backgroundimg.jsp";
    private PageBean mPageBean;                    // 页面信息
    private Context mContext;                                        // 上下文
    private MyApplication application = null;                    // 全局变量
    private ImageView welcomeImageView;                // 欢迎页背景
    /**
     * Target page id from the launch extras; 0 and 1 both mean the default start page, which skips
     * the page parameter in loadConfig and the server request in startIndexActivity.
     */
    private int mPageId = 1;                // 页面Id
    private String action;
    private String fileName;
    /**
     * Preload endpoint, empty until responseAfter builds it from the EPG base URL, so
     * loadImageAdvance must run after that step.
     */
    private String loadImageInAdvance = "";
    private ConfigBean configBean;                        // 配置信息
    private UserBean userBean;                        //用户业务信息
    private TextView textView = null;                            // 倒计时文本
    /**
     * Whole seconds already counted by task, compared against the configured delay in seconds.
     */
    private int displayTime = 0;                                //倒计时
    Timer timer = null;
    /**
     * A single task instance backs the countdown; java.util.Timer rejects a task that was already
     * scheduled or cancelled, so it can be started only once per activity.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            // The delay is configured in milliseconds. With welcomeDelayTimes 3000 the limit is
            // 3.0: ticks with displayTime 0, 1 and 2 send TIME_OUT with arg1 3, 2 and 1, and the
            // fourth tick sends SUCCESS, so routing starts about three seconds after the first
            // tick. With 2500 the labels read 2, 1, 0, because the cast drops the fraction.
            if (displayTime < (double) configBean.getWelcomeDelayTimes() / 1000) {
                message.what = TIME_OUT;
                message.arg1 = (int) ((double) configBean.getWelcomeDelayTimes() / 1000 - displayTime);
                displayTime++;
            } else {
                message.what = SUCCESS;
                // cancel() stops only this task; the Timer object itself is cancelled in
                // onDestroy.
                cancel();
            }
            // This runs on the timer thread, so all UI work is handed to handler, which is bound
            // to the main looper.
            handler.sendMessage(message);
        }
    };
    // 配置请求回调
    DataCallback callback = new DataCallback() {
        @Override
        public void onResult(JSONObject jsonObject) {
            try {
                Logger.debug(this.getClass().getName(), "进入callback()");
                String errorCode = jsonObject.optString("errorCode");

                // Only errorCode "0" continues to responseAfter. Any other code, including a
                // missing one, which optString reads as an empty string, shows a toast and logs;
                // the splash then stays open with no countdown.
                if (errorCode.equalsIgnoreCase("0")) {
                    responseAfter(jsonObject);
                } else {
                    Toast.makeText(MainActivity.this, "网络请求异常(" + errorCode + ")", Toast.LENGTH_SHORT).show();
                    Logger.error(this.getClass().getName(), "loadConfig:errorCode=" + errorCode);
                }
            } catch (Exception e) {
                Logger.error(this.getClass().getName(), "callback()异常:" + e.getMessage());
            }

        }
    };
    // 鉴权请求回调，结束后启动倒计时
    DataCallback ottAuthCallback = new DataCallback() {
        @Override
        public void onResult(JSONObject jsonObject) {
            try {
                Logger.debug("MainActivity.IHttpAsyncRequestCallback authCallback", "鉴权返回:" + jsonObject.toString());
                JSONObject data = jsonObject.getJSONObject("data");
                // getJSONObject and getInt throw when data or free is missing, which jumps to the
                // catch; the countdown is still started in finally.
                int free = data.getInt("free");
                // Only 0 and 1 are stored, both into the user's auth state and into the free flag
                // of the application config. Other values keep the earlier state, which
                // responseAfter set to -1.
                if (free == 0 || free == 1) {
                    AppContext.getInstance().getUser().setAuthState(free);
                    MyApplication.getInstance().getConfigBean().setFree(free);
                }
                String duration = data.getString("duration");
                if (!TextUtils.isEmpty(duration)) {
                    // The server sends seconds, and the value is stored in milliseconds: "30"
                    // becomes 30000. A non-numeric value throws NumberFormatException and ends the
                    // parsing at this point.
                    int durationInt = Integer.parseInt(duration) * 1000;
                    MyApplication.getInstance().getConfigBean().setFreeDuration(durationInt);
                }
                String count = data.getString("count");
                if (!TextUtils.isEmpty(count)) {
                    MyApplication.getInstance().getConfigBean().setFreeCount(Integer.parseInt(count));
                }
                // Resets the stored daily free count when the stored date is not today.
                notifyFreeCount();
            } catch (Exception e) {
                Logger.error("MainActivity.IHttpAsyncRequestCallback authCallback", "鉴权失败:" + e.getMessage());
                e.printStackTrace();
            } finally {
                // 页面已关闭(onDestroy 已清空 handler)时不再开始倒计时
                if (handler != null) {
                    // This path and the USB branch of responseAfter both start the countdown. In
                    // one launch only one of them runs, because USB mode never calls setUserInfo,
                    // which is what sends the request answered here.
                    timer = new Timer();
                    timer.schedule(task, 0, 1000);
                }
            }

        }
    };
    /**
     * 向服务器发送辅助模块请求登陆
     */
    Handler loginUserInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Any message, whatever its what value, reports the user info, sets the payment
            // endpoint in the shared config and requests authorization, whose reply goes to
            // authCallback. Exceptions are only logged.
            try {
                Logger.debug(this.getClass().getName(), "进入:loginUserInfoHandler()");
                postUserInfo();
                AppContext.getInstance().getConfig().setPayUrl("http://192.168.56.110:8012/fitness_new/ajax_pay.jsp");
                ActionDispatcher.auth("", authCallback);
            } catch (Exception e) {
                Logger.error(this.getClass().getName(), "loginUserInfoHandler()异常:" + e.getMessage());
            }


        }
    };
    /**
     * 预加载图片返回
     */
    DataCallback loadImageAdvanceCallback = new DataCallback() {
        @Override
        public void onResult(JSONObject jsonObject) {
            try {

                Logger.debug(this.getClass().getName(), "进入loadImageAdvanceCallback()");
                String errorCode = jsonObject.optString("errorCode");

                if (errorCode.equalsIgnoreCase("0")) {
                    // Each entry is appended to the EPG base URL and handed to ImageLoader for
                    // preloading; an empty array preloads nothing.
                    JSONArray jsonArray = jsonObject.getJSONArray("imageUrl");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String pathUrl = AppContext.getInstance().getConfig().getEpgBaseUrl() + jsonArray.getString(i);
                        ImageLoader.getInstance().preload(MainActivity.this, pathUrl);

                    }
                } else {
                    Toast.makeText(MainActivity.this, "网络请求异常(" + errorCode + ")", Toast.LENGTH_SHORT).show();
                    Logger.error(this.getClass().getName(), "预加载首页图片数据返回异常:errorCode=" + errorCode);
                }
            } catch (Exception e) {
                Logger.error(this.getClass().getName(), "loadImageAdvanceCallback()异常:" + e.getMessage());
            }

        }
    };
    /*
     * 鉴权返回
     */
    DataCallback authCallback = new DataCallback() {

        @Override
        public void onResult(JSONObject jsonObject) {
            try {
                Logger.debug("MainActivity.IHttpAsyncRequestCallback authCallback", "鉴权返回:" + jsonObject.toString());

                // getInt throws when errorCode is missing or not numeric, and the catch then
                // leaves the auth state unchanged.
                int errorCode = jsonObject.getInt("errorCode");
                // Only 0, 1 and 2001 are recorded as the user's auth state; every other code is
                // ignored.
                if (errorCode == 0 || errorCode == 1 || errorCode == 2001) {
                    AppContext.getInstance().getUser().setAuthState(errorCode);
                }

            } catch (Exception e) {
                Logger.error("MainActivity.IHttpAsyncRequestCallback authCallback", "鉴权失败:" + e.getMessage());
                e.printStackTrace();
            }


        }

    };
    // 消息Handler
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // Runs on the main thread; onDestroy removes pending messages and nulls this field.
            switch (msg.what) {
                case SUCCESS:
                    // SUCCESS arrives from task once the countdown has run out.
                    startIndexActivity();
                    break;
                case SHOW_DIALOG:
                    break;
                case TIME_OUT:
                    // textView exists only when the config enabled the countdown display, so
                    // otherwise TIME_OUT changes nothing.
                    if (textView != null) {
                        textView.setText(String.valueOf(msg.arg1));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    // 页面跳转请求回调
    DataCallback getToPageCallback = new DataCallback() {

        @Override
        public void onResult(JSONObject jsonObject) {
            try {
                Logger.debug(this.getClass().getName(), "进入 getToPageCallback()");
                String errorCode = jsonObject.optString("errorCode");
                Intent intent = new Intent();
                if (errorCode.equalsIgnoreCase("0")) {
                    String actionValue = jsonObject.optString("action");
                    // The pageData in this response replaces the page parsed in responseAfter, and
                    // its page id is the one passed to the target.
                    mPageBean = new PageBean(jsonObject.getJSONObject("pageData"));
                    mPageId = mPageBean.getPageId();
                    // Action "1" with a video object puts that single video into the shared play
                    // list before the page opens.
                    if ("1".equalsIgnoreCase(actionValue) && (jsonObject.optJSONObject("video") != null) && !jsonObject.optJSONObject("video").equals("")) {
                        VideoItem videoItem = UiDataParser.parseVideo(jsonObject.optJSONObject("video"));
                        AppContext.getInstance().setPlayList(Collections.singletonList(videoItem));
                    }
                    // fromPageId is the id that onCreate stored from the launch extras.
                    intent.putExtra("fromPageId", AppContext.getInstance().getPageId() + "");
                    // 如果页面Id大于1,则需要加上首页Activity
                    if (AppContext.getInstance().getConfig().getIndexFirst() == 1) {
                        // When the config asks for the index first, IndexActivity is started
                        // before the target so that it sits under it on the back stack. It is
                        // skipped when the target is itself an IndexActivity, so the index is not
                        // opened twice.
                        if (!mPageBean.getClassName().endsWith("IndexActivity")) {
                            Intent indexActivity = new Intent(MainActivity.this, IndexActivity.class);
                            indexActivity.putExtra("pageId", "1");
                            startActivity(indexActivity);
                        }
                    }
                    // The target class name comes from the server and is resolved in this app's
                    // package through mContext.
                    intent.setClassName(mContext, mPageBean.getClassName());
                    intent.putExtra("pageId", mPageId + "");
                    Logger.debug(this.getClass().getName(), "启动准备进入" + mPageBean.getClassName());
                    startActivity(intent);
                    // Finishing removes the splash from the back stack.
                    MainActivity.this.finish();

                } else {
                    Logger.error("MainActivity.IHttpAsyncRequestCallback getToPageCallback", "没有找到该视频");
                    // Any code other than "0" falls back to the default index page.
                    intent.setClass(getApplicationContext(), IndexActivity.class);
                    intent.putExtra("pageId", "1");
                    Logger.debug(this.getClass().getName(), "启动准备进入IndexActivity");
                    startActivity(intent);
                    MainActivity.this.finish();
                    Logger.error(this.getClass().getName(), "loadConfig:errorCode=" + errorCode);
                }
            } catch (Exception e) {
                // An exception here, such as missing pageData, leaves the splash open with no
                // further routing.
                Logger.error(this.getClass().getName(), "callback()异常:" + e.getMessage());
            }

        }

    };
    /**
     * 获得视频返回结果
     */
    DataCallback getVideoCallback = new DataCallback() {
        @Override
        public void onResult(JSONObject jsonObject) {
            Logger.debug("MainActivity.IHttpAsyncRequestCallback getVideoCallback", "获取视频返回:" + jsonObject.toString());
            try {
                int errorCode = jsonObject.getInt("errorCode");
                Intent intent = new Intent();
                // A video opens only on errorCode 0 with a video object. The page class and id
                // come from mPageBean, which responseAfter parsed from the config response, so
                // this callback depends on that step having run first.
                if (errorCode == 0 && jsonObject.optJSONObject("video") != null) {
                    if ((jsonObject.optJSONObject("video") != null) && !jsonObject.optJSONObject("video").equals("")) {
                        VideoItem videoItem = UiDataParser.parseVideo(jsonObject.optJSONObject("video"));
                        AppContext.getInstance().setPlayList(Collections.singletonList(videoItem));
                    } else {
                        return;
                    }
                    // 如果页面Id大于1,则需要加上首页Activity
                    if (AppContext.getInstance().getConfig().getIndexFirst() == 1) {
                        Intent indexActivity = new Intent(MainActivity.this, IndexActivity.class);
                        indexActivity.putExtra("pageId", "1");
                        startActivity(indexActivity);
                    }
                    intent.setClassName(mContext, mPageBean.getClassName());
                    intent.putExtra("pageId", mPageId + "");
                    intent.putExtra("fromPageId", AppContext.getInstance().getPageId() + "");
                    Logger.debug(this.getClass().getName(), "启动准备进入播放" + mPageBean.getClassName());
                    startActivity(intent);
                    finish();
                } else {
                    // Other codes, or a missing video, route to the default index page.
                    Logger.error("MainActivity.IHttpAsyncRequestCallback getVideoCallback", "没有找到该视频");
                    intent.setClass(getApplicationContext(), IndexActivity.class);
                    intent.putExtra("pageId", "1");
                    Logger.debug(this.getClass().getName(), "启动准备进入IndexActivity");
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                // getInt throws when errorCode is absent. The exception is only printed and no
                // screen is opened.
                e.printStackTrace();
            }
        }
    };

    /**
     * Kept so that onDestroy can drop the USB lookup listener.
     */
    private UsbCallback usbCallback;

    /**
     * 按设备号请求鉴权信息
     */
    private void getOttUserInfo() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Sends the user id settled by setUserInfo as deviceid; the reply in ottAuthCallback
        // stores free-use limits and starts the welcome countdown.
        jsonObject.put("deviceid", AppContext.getInstance().getUser().getUserId());
        HttpUtil.postJson("http://api.host.example/pay/videocheck", jsonObject, ottAuthCallback);

    }

    /**
     * 加载配置信息
     */
    private void loadConfig() {
        Logger.debug(MainActivity.class.getName(), "LoadConfig()::加载配置!");
        // AppContext is initialised with the application context before the request goes out.
        AppContext.getInstance().init(this.getApplicationContext());
        // The page id is sent only for a non-default page: pageId 5 goes as the string "5", while
        // 0 or 1 sends no parameters. Either way the reply goes to callback.
        if ((mPageId == 0) || (mPageId == 1)) {// 如果没有传入pageId，则进行默认页面跳转
            HttpClient.request(configUrl, null, callback);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("pageId", Integer.toString(this.mPageId));
            HttpClient.request(configUrl, bundle, callback);
        }
    }

    private void loadImageAdvance() {
        try {
            Logger.debug(this.getClass().getName(), "进入loadImageAdvance()");

            // The image paths come back in loadImageAdvanceCallback.
            HttpClient.request(loadImageInAdvance, null,
                    loadImageAdvanceCallback);

        } catch (Exception e) {
            Logger.error(MainActivity.class.getName(), "loadImageAdvance()异常:" + e.getMessage());
        }
    }

    /**
     * 加载欢迎页背景图片
     */
    private void loadWelcomeImage() throws IOException {
        // Loads img/wel/fitness_wel.jpg from assets. A missing asset throws IOException up to
        // responseAfter, whose catch then skips every step after this call, including the
        // countdown.
        InputStream assetsStream = getAssets().open(new StringBuilder().append("img/wel/").append("fitness_wel").append("").append(".jpg").toString());
        Bitmap bitmapFromAssets = BitmapFactory.decodeStream(assetsStream);
        welcomeImageView.setImageBitmap(bitmapFromAssets);
    }

    /**
     * 向服务器发送http请求回传用户信息
     */
    private void postUserInfo() {
        Bundle bundle = new Bundle();
        // Sends the user id, app version name and code, city code and MAC address. No callback is
        // given, so nothing here reads the reply.
        bundle.putString("userid", AppContext.getInstance().getUser().getUserId());
        bundle.putString("versionName", AppVersion.getVersionName(mContext));
        bundle.putString("versionCode", AppVersion.getVersionCode(mContext));
        bundle.putString("cityCode", userBean.getCityCode());
        bundle.putString("mac", DensityUtil.getMac());
        HttpClient.request(postversionUrl, bundle, null);
    }

    /**
     * 服务端加密工具
     */
    private String serviceAuthSSO(String secret, String contents, String key) {
        try {

            Logger.debug(this.getClass().getName(), "进入serviceAuthSSO()");
            String plainText = "";
            plainText = plainText + contents;
            try {

                // Returns the contents encrypted by InitiaAESUtils.encrypt with the given secret.
                // If encryption throws, the error is printed and the method returns null.
                return InitiaAESUtils.encrypt(secret, plainText);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            Logger.error(MainActivity.class.getName(), "serviceAuthSSO()异常:" + e.getMessage());
        }

        return null;
    }

    /**
     * @param jsonObject MethodDescribe：设置背景音乐播放是否静音
     */
    private void setBackgroundPlayMute(JSONObject jsonObject) {
        try {
            Logger.debug(this.getClass().getName(), "进入:setBackgroundPlayMute()");
            // getJSONObject and getString throw when config or backgroundPlayMute is missing, and
            // the catch only logs.
            JSONObject config = jsonObject.getJSONObject("config");
            if (config != null && (config.getString("backgroundPlayMute") != null)) {
                boolean muteflag = "true".equalsIgnoreCase(config.getString("backgroundPlayMute"));
            }
        } catch (Exception e) {
            Logger.error(MainActivity.class.getName(), "setBackgroundPlayMute()异常:" + e.getMessage());
        }
    }

    /**
     * 设置默认参数
     */
    private void setDefaultUserInfo() {
        try {
            Logger.debug(this.getClass().getName(), "进入:setDefaultUserInfo()");
            // Runs from onCreate before loadConfig, so the user has a serial number, an IP and a
            // provisional id before any request is made.
            String serialNo = DensityUtil.getSerialNo();
            userBean.setSn(serialNo);
            Logger.debug(this.getClass().getName(), "机顶盒序列号:" + userBean.getSn());
            // The serial number becomes the user id only when it is non-empty; otherwise the
            // previous id stays. setUserInfo may later replace it with a configured account.
            if (!serialNo.equalsIgnoreCase("")) {
                userBean.setUserId(DensityUtil.getSerialNo());
            }
            userBean.setIpa(DensityUtil.getIpAddress(this));
            Logger.debug(this.getClass().getName(), "IP地址:" + userBean.getIpa());
        } catch (Exception e) {
            Logger.error(MainActivity.class.getName(), "setDefaultUserInfo()异常:" + e.getMessage());
        }
    }

    /**
     * 根据标记，决定是否启用日志功能
     */
    private void setPrintLog(JSONObject jsonObject) {
        try {
            Logger.debug(this.getClass().getName(), "进入:setPrintLog()");
            // 默认全局变量不打印日志
            if (jsonObject.getString("config") != null) {
                boolean flag = "true".equalsIgnoreCase(jsonObject.getJSONObject("config").getString("printLog"));
                AppContext.getInstance().setPrintLog(flag);
            } else {
                AppContext.getInstance().setPrintLog(false);
            }
        } catch (Exception e) {
            Logger.error(MainActivity.class.getName(), "setPrintLog()异常:" + e.getMessage());
        }
    }

    private void setUserInfo() {
        try {
            Logger.debug(this.getClass().getName(), "进入:setUserInfo()");
            // Device info is initialised before the account fields are read.
            DeviceInfoInit.init(this);
            // 设置用户业务账号
            if (!"".equals(AppDefaults.primaryAccount)) {
                userBean.setUserId(AppDefaults.primaryAccount);
            } else if (!"".equalsIgnoreCase(AppDefaults.secondaryAccount)) {
                userBean.setUserId(AppDefaults.secondaryAccount);
            } else if (!"".equalsIgnoreCase(AppDefaults.tertiaryAccount)) {
                userBean.setUserId(AppDefaults.tertiaryAccount);
            } else {
                userBean.setUserId(DensityUtil.getSerialNo());
            }
            Logger.debug(this.getClass().getName(), "设置用户业务账号：" + userBean.getUserId());
            // Authorization starts only after the user id is settled, because the request sends
            // it.
            getOttUserInfo();
        } catch (Exception e) {
            Logger.error(MainActivity.class.getName(), "setUserInfo()异常:" + e.getMessage());
        }
    }

    /**
     * @param jsonObject MethodDescribe：设置欢迎页的倒计时显示
     */
    private void setWelcomeImageTimeoutDisplay(JSONObject jsonObject) {
        try {
            Logger.debug(this.getClass().getName(), "进入:setWelcomeImageTimeoutDisplay()");
            JSONObject config = jsonObject.getJSONObject("config");
            if (jsonObject.getString("config") != null) {
                // The countdown label is added only when welcomeTimeoutDisplay is "true", in any
                // letter case.
                boolean countDown = "true".equalsIgnoreCase(config.getString("welcomeTimeoutDisplay"));
                if (countDown) {
                    // Default size 30 at x 1150, y 20. Both coordinates are passed through
                    // DensityUtil.scaleX and scaleY when the layout params are built.
                    int SetTextViewX = 1150;//设置倒计时显示位置
                    int SetTextViewY = 20;
                    int TextViewSize = 30;
                    // 如果数据不为空才进行截取
                    if (!"".equalsIgnoreCase(config.optString("welcomeTimeOutPosition", ""))) {
                        try {
                            // The format is size,x,y, so "40,1100,30" gives size 40 at x 1100, y
                            // 30. Parsing stops at the first bad or missing field and keeps the
                            // values set before it, so "40" alone changes only the size.
                            String[] array = config.optString("welcomeTimeOutPosition", "").split(",");
                            TextViewSize = Integer.parseInt(array[0]);
                            SetTextViewX = Integer.parseInt(array[1]);
                            SetTextViewY = Integer.parseInt(array[2]);
                        } catch (Exception e) {
                            Logger.error(this.getClass().getName(), "welcomeTimeOutPosition数据异常:" + e.getMessage());
                        }
                    }
                    Logger.debug(this.getClass().getName(), "添加欢迎页倒计时");
                    textView = new TextView(this);
                    AbsoluteLayout.LayoutParams textViewParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                            AbsoluteLayout.LayoutParams.WRAP_CONTENT, DensityUtil.scaleX(SetTextViewX), DensityUtil.scaleY(SetTextViewY));
                    textView.setLayoutParams(textViewParams);
                    textView.setTextSize(TextViewSize);
                    // A font that fails to load throws, and the outer catch then skips adding the
                    // label to the layout.
                    Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/MF XingYan(Noncommercial) Regular.ttf");
                    textView.setTypeface(typeFace);
                    ((AbsoluteLayout) this.findViewById(R.id.jump_relatvieLayout)).addView(textView);
                }
            }
        } catch (Exception e) {
            Logger.error(MainActivity.class.getName(), "setWelcomeImageTimeoutDisplay()异常:" + e.getMessage());
        }
    }

    /**
     * 显示升级对话框
     */
    private void showUpdateDialog() {
        // The download URL comes from the parsed config.
        final String downLoadUrl = AppContext.getInstance().getConfig().getUpgradeUrl();
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("升级提醒");
        // The dialog cannot be cancelled, so the user must pick one of the two buttons.
        builder.setCancelable(false);
        builder.setMessage("检测到新版本,请下载升级");
        builder.setPositiveButton("确认升级",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Logger.debug(this.getClass().getName(), "确认升级,开始下载apk了" + downLoadUrl);
                        // Downloads the package for this app's own package name. The splash stays
                        // open meanwhile.
                        ApkUtil.downloadApk(MainActivity.this, downLoadUrl, AppContext.getInstance().getContext().getPackageName());

                    }
                });
        builder.setNegativeButton("下次再说",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Declining the update continues the normal routing.
                        startIndexActivity();

                    }
                });
        builder.show();
    }

    /**
     * 跳转到主页面
     */
    private void startIndexActivity() {
        Intent intentToAct = new Intent();
        // For the default page, IndexActivity opens with pageId "1" and the splash finishes at
        // once, without any server request.
        if ((mPageId == 0) || (mPageId == 1)) {
            intentToAct.setClass(getApplicationContext(),
                    IndexActivity.class);
            intentToAct.putExtra("pageId", "1");
            Logger.debug(MainActivity.class.getName(), "启动准备进入IndexActivity");
            startActivity(intentToAct);
            finish();
        } else {
            // The launch extras moaction "play" with a filename fetch that video. Otherwise the
            // page is requested with the user's city code.
            if ((action != null) && (action.equalsIgnoreCase("play")) && (fileName != null)) {
                ActionDispatcher.getVideo(AppContext.getInstance().getConfig().getEpgBaseUrl() + "ott_getvideo.jsp", fileName, getVideoCallback);
            } else {
                ActionDispatcher.toPage(toPageUrl,
                        mPageId, userBean.getCityCode(), getToPageCallback);
            }

        }
    }

    /**
     * 去掉地址中的服务器前缀
     */
    private String subStringUrl(String url) {
        String subString = null;
        try {
            Logger.debug(this.getClass().getName(), "进入subStringUrl()");

            // Removes the fixed server prefix wherever it appears. A null url throws, the error is
            // logged, and null is returned.
            subString = url.replace("http://203.0.113.20:8081/bussiness", "");
            Logger.debug(this.getClass().getName(), "subStringUrl=" + subString);
        } catch (Exception e) {
            Logger.error(MainActivity.class.getName(), "subStringUrl()异常:" + e.getMessage());
        }

        return subString;
    }

    /**
     * 通知免费次数
     * 如果当前时间不是同一天,则重置免费次数
     */
    public void notifyFreeCount() {
        try {
            // Today's date is formatted with the same DateUtil format that isToday checks against.
            final String currDate = DateUtil.getDateFormat().format(System.currentTimeMillis());
            String preDate = (String) SharedPreferencesUtil.get(PrefKeys.KEY_FREE_DATE, "");
            boolean f = DateUtil.isToday(preDate);
            // A stored date from another day, or none at all, resets the stored free count to 0
            // and records today; a date from today keeps the count. A ParseException from isToday
            // is printed and nothing is reset.
            if (!f || TextUtils.isEmpty(preDate)) {
                SharedPreferencesUtil.put(PrefKeys.KEY_FREE_COUNT, 0);
                SharedPreferencesUtil.put(PrefKeys.KEY_FREE_DATE, currDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        mContext = this;
        // 获取全局变量
        application = (MyApplication) this.getApplication();
        // The config and user objects are shared singletons that every callback here reads, so
        // they are set before any request is made.
        configBean = application.getConfigBean();
        userBean = AppContext.getInstance().getUser();
        try {
            if ((this.getIntent() != null) && (this.getIntent().getExtras() != null)) {
                Bundle bundle = this.getIntent().getExtras();
                // moaction and filename are read only when pageId is present. A non-numeric pageId
                // throws inside the try and leaves mPageId at 1.
                if (bundle.getString("pageId") != null) {
                    mPageId = Integer.parseInt(bundle.getString("pageId"));
                    action = bundle.getString("moaction");
                    fileName = bundle.getString("filename");
                }
                if (bundle.getString("position") != null) {
                    String position = bundle.getString("position");
                    Logger.debug(this.getClass().getName(), "获得屏幕位置参数：" + position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored globally so that later callbacks can send it as fromPageId.
        AppContext.getInstance().setPageId(mPageId);

        // 记录当前系统时间
        AppContext.getInstance().setStartTime(System.currentTimeMillis());
        setDefaultUserInfo();
        // USB mode uses a fixed user id and city code and waits for the file lookup. loadConfig
        // runs only from onFound; error codes 1 and 2 show a toast and the splash stays open.
        if (AppContext.getInstance().isUsbMode()) {
            userBean.setUserId("13900000000");
            userBean.setCityCode("15");
            usbCallback = new UsbCallback() {
                @Override
                public void onError(int result) {
                    if (result == 1) {
                        Toast.makeText(MainActivity.this, "请重新插入U盘", Toast.LENGTH_LONG).show();
                    }
                    if (result == 2) {
                        Toast.makeText(MainActivity.this, "U盘不存在对应文件", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFound(String s) {
                    // The base path becomes the found location followed by com/mo/tv/.
                    AppContext.getInstance().setBasePath(s + "/" + "com/mo/tv" + "/");
                    loadConfig();
                }
            };
            ApkUtil.findUsbFile(getApplicationContext(), "/com/mo/tv", usbCallback);
        } else {
            loadConfig();
        }
    }

    @Override
    protected void onDestroy() {
        if (usbCallback != null) {
            usbCallback = null;
        }
        if (handler != null) {
            // Clearing pending messages and nulling handler stops the countdown from routing after
            // the page closes. ottAuthCallback also checks for null before it starts the timer.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (timer != null) {
            // Cancelling the Timer ends its thread and any task still scheduled on it.
            timer.cancel();
            timer = null;
        }
        // Releases ApkUtil resources tied to the application context before the base class call.
        ApkUtil.release(getApplicationContext());
        super.onDestroy();
    }

    public void responseAfter(JSONObject jsonObject) {
        try {
            // 解析配置信息
            JSONObject jsonObjectConfig = jsonObject.getJSONObject("config");
            // getJSONObject throws when config or pageData is missing. The catch then skips all
            // remaining setup, so no countdown starts.
            UiDataParser.parseConfig(AppContext.getInstance().getConfig(),
                    jsonObjectConfig);
            // 升级信息(versionCode、url)，首页(TabMainActivity)的检查更新读取
            if (jsonObject.optJSONObject("appInfo") != null) {
                OttContext.getInstance().getOttBean().setAppInfo(jsonObject.optJSONObject("appInfo"));
            }
            // The preload URL must exist before loadImageAdvance runs below.
            loadImageInAdvance = configBean.getEpgBaseUrl() + "ott_loadcacheimage.jsp";
            mPageBean = new PageBean(jsonObject.getJSONObject("pageData"));
            // Screen size and density are stored on the shared user object for later screens.
            int mScreenWidth = DensityUtil.getScreenWidth(this);
            int mScreenHeight = DensityUtil.getScreenHeight(this);
            float mDensity = DensityUtil.getDensity(this);
            AppContext.getInstance().getUser().setDeviceWidthPixs(mScreenWidth);
            AppContext.getInstance().getUser().setDeviceHeightPixs(mScreenHeight);
            AppContext.getInstance().getUser().setDensity(mDensity);
            // -1 marks authorization as unknown until authCallback or ottAuthCallback stores a
            // result.
            AppContext.getInstance().getUser().setAuthState(-1);
            //设置歌词颜色
            AppContext.getInstance().setLyricColor(R.color.lyric_text_color);
            Logger.debug("loadConfig()", "加载配置成功!");
            welcomeImageView = (ImageView) findViewById(R.id.welcome_image);
            loadWelcomeImage();
            // In USB mode the countdown starts at once with no authorization request. Otherwise
            // setUserInfo leads to ottAuthCallback, which starts it.
            if (AppContext.getInstance().isUsbMode()) {
                timer = new Timer();
                timer.schedule(task, 0, 1000);
            } else {
                // The label is created here, before setUserInfo sends the request whose reply
                // starts the countdown.
                setWelcomeImageTimeoutDisplay(jsonObject);
                setBackgroundPlayMute(jsonObject);
                setPrintLog(jsonObject);
                loadImageAdvance();
                setUserInfo();
                ImageHelper.loadBackground(bgUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(MainActivity.class.getName(), "加载配置失败:" + e.getMessage());
        }
    }

}
