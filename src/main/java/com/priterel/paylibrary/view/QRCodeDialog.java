/*
 * Shows a payment QR code and waits on a socket for the payment to finish. onCreate inflates a
 * layout chosen by screen height, then posts the goods parameters to an order endpoint; on a 200
 * response the order id goes into a QR link and a message goes to the handler. The handler draws
 * the QR image and calls heartThreat, which starts two pool tasks that share the socket field: a
 * writer that connects, sends a login frame with the order id and then a heartbeat every five
 * seconds, and a reader that treats any reply other than "L" or "H" as payment done. Payment done
 * reports success and dismisses the dialog; the back key reports cancel, and onStop closes the
 * streams.
 */
package com.priterel.paylibrary.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priterel.paylibrary.R;
import com.priterel.paylibrary.bean.InitiaPayUrlModel;
import com.priterel.paylibrary.http.InitiaConstants;
import com.priterel.paylibrary.http.InitiaHttpResult;
import com.priterel.paylibrary.http.InitiaOKUtils;
import com.priterel.paylibrary.http.InitiaRequestParams;
import com.priterel.paylibrary.impl.InitiaPayResultIml;
import com.priterel.paylibrary.interfaces.InitiaOKResponseCallBack;
import com.priterel.paylibrary.interfaces.InitiaPayResultCallBack;
import com.priterel.paylibrary.utils.InitiaBitmapUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 支付二维码dialog
 */
public class QRCodeDialog extends Dialog {
    public String TAG = QRCodeDialog.class.getSimpleName();
    public Context mcontext;
    public InitiaPayResultCallBack mcallback;
    public ExecutorService mThreadPool;//线程池
    public String mGoodsName;//商品名
    public String mGoodsID;//商品ID
    public String mGoodsPrice;//商品价格
    public String mPkgName;
    public String mRigID;
    public String qrcode;//二维码连接
    /**
     * Set from the create response, then sent in the socket login frame and used in the QR link.
     */
    public String orderid;
    public String mGoodsDesc;//商品介绍
    public String mVersion;
    public String mPlatID;
    public String mdevID;

    public ImageView iv_qcode;
    public ImageView iv_initbkg;

    public OutputStream outputStream;
    public DataInputStream input;
    public ProgressBar pb_scan;

    public TextView tv_goodname;
    public TextView tv_prive;

    /**
     * Volatile because the writer task assigns it while the reader task keeps checking it for null
     * from another thread.
     */
    public volatile Socket socket = null;
    public InputStream is;

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs the
     * dialog; worker threads send it empty messages so views change only there.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // 订单已创建，显示二维码并开始心跳
                case 8800:

                    pb_scan.setVisibility(View.GONE);
                    if (qrcode!=null){
                        // Encodes the order link as a 380 by 380 bitmap.
                        Bitmap mBitmap = InitiaBitmapUtil.generateBitmap(qrcode, 380, 380);
                        iv_qcode.setImageBitmap(mBitmap);
                    }
                    // The socket work starts only after orderid is set, because the login frame
                    // carries it.
                    heartThreat();
                    break;

                // 支付完成
                case 8880:
                    // Success is sent with code 200 and message "success", and the dialog then
                    // closes.
                    InitiaPayResultIml iml = new InitiaPayResultIml(200,"success","");
                    mcallback.onSuccess(iml);

                    QRCodeDialog.this.dismiss();
                    break;

            }
        }
    };
    public Gson gson;

    /**
     * Each map value is cast to String, so a non-String value throws ClassCastException and a
     * missing key leaves the field null; the cached pool makes a thread for each task.
     */
    public QRCodeDialog(Map<String, Object> params, Activity activity, InitiaPayResultCallBack initiaPayResultCallBack) {
        super(activity, R.style.MyDialogTop);
        gson = new GsonBuilder().disableHtmlEscaping().create();
        this.mcontext = activity;
        mcallback = initiaPayResultCallBack;
        mThreadPool = Executors.newCachedThreadPool();
        mGoodsName = (String) params.get("goodsName");
        mGoodsID = (String) params.get("goodsID");
        mGoodsPrice = (String) params.get("goodsPrice");
        mPkgName = (String) params.get("pkgName");
        mRigID = (String) params.get("rigID");
        mVersion = (String) params.get("version");
        mPlatID = (String) params.get("platID");
        mGoodsDesc = (String) params.get("goodsdesc");
        mdevID = (String) params.get("devID");

    }

    /**
     * Must run before getPayQRCode, since the handler later writes into pb_scan and iv_qcode.
     */
    private void initView() {

        LayoutInflater inflater = LayoutInflater.from(mcontext);
        View view;

        // The cast holds because the constructor only stores an Activity; screens taller than 720
        // pixels get the full layout, others the small one.
        if (new InitiaBitmapUtil.getDisplayPixels((Activity) mcontext).screenHeight>720){
            view = inflater.inflate(R.layout.qrcodedialog_layout, null);
        }else {
            view = inflater.inflate(R.layout.qrcodedialog_s_layout, null);
        }

        Window window = getWindow();
        // Window flags are set before setContentView so the dialog opens full screen with the
        // display kept on.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(view);

        // The views are found only after setContentView has attached the inflated layout.
        iv_qcode = (ImageView) findViewById(R.id.iv_priterel_qr);
        iv_initbkg = (ImageView) findViewById(R.id.iv_initbkg);
        iv_initbkg.setImageBitmap(InitiaBitmapUtil.readBitMap(mcontext, R.drawable.initiqrbkg));
        pb_scan = (ProgressBar) findViewById(R.id.pb_qrpay);

    }

    /**
     * Closes only when all three are non-null; input is set by the reader and outputStream by the
     * writer, so if either task has not reached that point nothing is closed. Close errors are
     * ignored.
     */
    public void closeIO(){
        try {
            if (outputStream != null && input != null && socket != null){
                outputStream.close();
                input.close();
                socket.close();
            }
        } catch (IOException e) {
        }
    }
    /**
     * 获取支付二维码
     */
    public void getPayQRCode() {

        try {
            InitiaRequestParams reqParams = new InitiaRequestParams();
            reqParams.getRequestParams().addProperty("price", mGoodsPrice);
            reqParams.getRequestParams().addProperty("name", mGoodsName);
            reqParams.getRequestParams().addProperty("desc", mGoodsDesc);
            reqParams.getRequestParams().addProperty("pid", mGoodsID);
            reqParams.getRequestParams().addProperty("pkgname", mPkgName);
            reqParams.getRequestParams().addProperty("regid", mRigID);
            reqParams.getRequestParams().addProperty("version", mVersion);
            reqParams.getRequestParams().addProperty("platid", mPlatID);
            reqParams.getRequestParams().addProperty("deviceid", mdevID);

            // The nine goods and device fields go in one request; its callback decides between
            // showing the code and a toast.
            InitiaOKUtils.getInstance().sendInitiaData("http://qrpay.example/jx/create", reqParams, new InitiaOKResponseCallBack() {
                @Override
                public void onResponse(InitiaHttpResult response) {

                    if (response.getCode() == 200) {

                        // The response data is parsed as InitiaPayUrlModel and the order id is
                        // read from its nested data object.
                        InitiaPayUrlModel initiaPayUrlModel = gson.fromJson(response.getData().toString(), InitiaPayUrlModel.class);
                        orderid = initiaPayUrlModel.data.orderid;
                        // The QR payload is the order page link with the order id as its id query
                        // parameter.
                        qrcode = "http://qrpay.example/jx/order" +
                                "?id=" + orderid;

                        handler.sendEmptyMessage(8800);

                    } else {
                        try {
                            // On a non-200 code the server message is shown as a toast and no
                            // payment callback is made; any error from the toast is printed and
                            // swallowed.
                            Toast.makeText(mcontext, response.getMsg(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call starts a new reader and a new writer; on "Connection reset" either task closes the
     * streams and calls this again, which reconnects and sends the login frame again.
     */
    public void heartThreat() {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Until the writer task assigns socket, the loop skips ahead and checks
                        // again; after that a new DataInputStream wraps the socket stream on each
                        // pass.
                        if (socket != null) {
                            is = socket.getInputStream();
                            input = new DataInputStream(is);
                        } else {
                            continue;
                        }

                        //读取从服务器端传来的信息
                        byte[] result = new byte[10000];
                        // Reads up to 10000 bytes; a return of -1 at end of stream is not above
                        // zero, so the loop just reads again.
                        int count = input.read(result);
                        if (count > 0) {
                            //取出读取的byte
                            String str = new String(result, 0, count, "utf-8");
                            // Replies of exactly "L" or "H" answer the login and heartbeat frames
                            // and are skipped; any other text, for example a JSON payment notice,
                            // counts as payment done.
                            if (str.equals("L")|| str.equals("H")) {
                                continue;
                            }
                                handler.sendEmptyMessage(8880);

                        }
                    } catch (Exception e) {
                        // A reset restarts both tasks through heartThreat; this reader breaks out
                        // in every case, so any other error ends it for good.
                        if (e.toString().contains("Connection reset")){
                            closeIO();
                            heartThreat();
                        }
                        break;
                    }
                }
            }
        });

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InitiaConstants iorigin = new InitiaConstants();
                    // The host comes from InitiaConstants; the order id is known here because this
                    // runs only after the create response.
                    socket = new Socket(iorigin.INITIA_IP_HOSTADDRESS, 9501);
                    outputStream = socket.getOutputStream();

                    // Each frame is one line of JSON ending in a newline, sent as UTF-8; the first
                    // is type "L" with the order id as body.
                    outputStream.write(("{\"type\":\"L\",\"body\":\"" + orderid + "\"}\n").getBytes("utf-8"));

                    // Sends a type "H" frame about every five seconds until a write throws; an
                    // interrupt is only printed and the loop goes on.
                    while (true){
                        outputStream.flush();
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        outputStream.write("{\"type\":\"H\"}\n".getBytes("utf-8"));

                    }

                } catch (IOException e) {
                    // Only IOException is caught; a reset restarts both tasks, while any other
                    // error ends the writer and leaves the reader running.
                    if (e.toString().contains("Connection reset")){
                        closeIO();
                        heartThreat();
                    }
                }
            }
        });


    }
    /**
     * The layout must exist before the request starts, because the handler updates its views when
     * the order arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        getPayQRCode();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports cancel with code 300 and message "cancle", then the default key handling
        // still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            InitiaPayResultIml iml = new InitiaPayResultIml(300,"cancle","");
            mcallback.onCancle(iml);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        // Closes the streams before the dialog stops, which makes blocked reads and writes throw
        // in the worker tasks.
        closeIO();
        super.onStop();
    }
}
