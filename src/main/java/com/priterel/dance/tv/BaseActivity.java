/*
 * Base screen for landscape TV activities. onCreate turns the window into a full-screen,
 * title-less, keep-screen-on window with the shared base layout, and picks up the focus view, the
 * progress bar and the config and user objects from AppContext. Subclasses then call
 * initContentView to inflate their own layout into the base container. BaseDoAction routes an
 * activated UI item: an "order" action opens the payment screen, and everything else goes to
 * ActionDispatcher together with the video list and the collect callback, which turns the server's
 * result code into a toast.
 */
package com.priterel.dance.tv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priterel.dance.activity.OttPayActivity;
import com.priterel.dance.model.UserBean;
import com.priterel.dance.model.ConfigBean;
import core.app.bean.UiItem;
import core.app.bean.VideoItem;
import core.app.manager.AppContext;
import core.app.callback.DataCallback;

import java.util.ArrayList;

import app.basis.util.ActionDispatcher;
import app.basis.util.Logger;
import app.basis.util.ViewUtil;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity
{
  private LinearLayout ll_container = null;
  private ProgressBar mProgressBar;
  public View focusView;
  public ConfigBean configBean = null;
  public UserBean userBean = null;
  public ArrayList<VideoItem> videoList = null;
  /**
   * Handles the reply to a collect request by mapping the "result" code to a toast: SUCCESS,
   * FAIL_COLLECT_FULL or FAIL_COLLECT_REPEAT. Any other code shows nothing. A reply without
   * "result" throws inside the try, and the error is logged.
   */
  public DataCallback baseCollectCallback = new DataCallback()
  {
    @Override
    public void onResult(JSONObject json)
    {
      try
      {
        if (json.get("result").toString().equalsIgnoreCase("SUCCESS")) {
          Toast.makeText(BaseActivity.this.getApplicationContext(), "该视频您已成功收藏,感谢您的使用！", Toast.LENGTH_LONG).show();
        } else if (json.get("result").toString().equalsIgnoreCase("FAIL_COLLECT_FULL")) {
          Toast.makeText(BaseActivity.this.getApplicationContext(), "对不起，你的个人收藏夹已满，请清理您收藏的视频！", Toast.LENGTH_LONG).show();
        } else if (json.get("result").toString().equalsIgnoreCase("FAIL_COLLECT_REPEAT")) {
          Toast.makeText(BaseActivity.this.getApplicationContext(), "该视频您已收藏过，无需重复收藏！", Toast.LENGTH_LONG).show();
        }
      }
      catch (Exception e) {
        e.printStackTrace();
        Logger.error("BaseDoAction", e.getMessage());
      }
    }
  };

  /**
   * Params are "&"-separated key=value pairs. For example, "action=order&hint=x" goes to goOrder
   * and returns before the dispatcher runs. Empty params, or any other action, go straight to
   * ActionDispatcher.
   */
  public void BaseDoAction(Context context, UiItem uiNode)
  {
    try
    {
      String strParams = uiNode.getParams();
      if (!TextUtils.isEmpty(strParams))
      {
        // The separator is passed as a regex, so the "&" is escaped.
        Bundle bundle = ViewUtil.parseParams(strParams, "\\&");
        String strAction = null;
        if (bundle.getString("action") != null) {
          strAction = bundle.getString("action");
        }
        if (bundle.getString("hint") != null)
        {
          String strHint = bundle.getString("hint");
        }
        if ("order".equalsIgnoreCase(strAction))
        {
          goOrder();
          return;
        }
      }

      ActionDispatcher.dispatch(context, uiNode, this.videoList, this.baseCollectCallback);
    }
    catch (Exception e) {
      Logger.error("BaseDoAction", e.getMessage());
    }
  }

  private void goOrder()
  {
    Intent intent = new Intent();
    intent.setClass(this, OttPayActivity.class);
    intent.putExtra("isPlayer", false);
    startActivity(intent);
  }

  public View getFocusView()
  {
    return this.focusView;
  }

  public void initContentView(int layoutResID) {
    // ll_container_ad belongs to the base layout, so this only works after onCreate has called
    // setContentView(R.layout.base).
    this.ll_container = ((LinearLayout)findViewById(R.id.ll_container_ad));
    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With a null parent, the root layout params of the inflated layout are dropped, and the view
    // gets the container's defaults when it is added.
    View view = inflater.inflate(layoutResID, null);
    this.ll_container.addView(view);
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must run before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.base);
    this.focusView = findViewById(R.id.focus_view);
    this.configBean = AppContext.getInstance().getConfig();
    this.userBean = AppContext.getInstance().getUser();
    this.mProgressBar = ((ProgressBar)findViewById(R.id.progress_bar));
  }

  protected void onResume()
  {
    // Forces landscape on every resume. The check skips the call when landscape is already
    // requested.
    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    super.onResume();
  }

  public void showLoading(boolean bShow)
  {
    try
    {
      Logger.debug(getClass().getName(), "进入showLoading()");
      if (bShow)
      {
        // bringToFront draws the bar above views that subclasses added to the layout later. A call
        // made before onCreate fails on the null bar and is only logged.
        this.mProgressBar.bringToFront();
        this.mProgressBar.setVisibility(View.VISIBLE);
      } else {
        this.mProgressBar.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      Logger.error(getClass().getName(), "showLoading()异常:" + e.getMessage());
    }
  }
}
