/*
 * Shows the user's collected videos page by page. onCreate reads the page id from the intent and
 * asks PageLoader for the page layout. layoutCallback binds the helper views (empty background,
 * page counter, page-down button) and starts the first unfiltered loadVideo. loadCallback fills
 * the list, updates the counter, clamps the page index, and decides the empty state and initial
 * focus. Key events are ignored until the first list load, then routed by the focused view's
 * UiItem tag to category filtering, clearing, deleting one item, paging or BaseDoAction.
 * pageIndex, pageTotal and videoType together define every reload.
 */
package com.priterel.dance.tv;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.DataCallback;
import core.app.callback.JsonCallback;

import java.util.List;

import app.basis.util.ActionDispatcher;
import app.basis.util.HttpClient;
import app.basis.util.ImageHelper;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;
import mo.basis.view.FocusImageViewLayout;
import mo.basis.view.VideoItemView;

import org.json.JSONObject;

public class CollectActivity extends BaseActivity
{
  private RelativeLayout contentLayout;
  private RelativeLayout listLayout;
  private PageLoader videoLoader = null;
  private FocusManager focusManager;
  private int pageId;
  /**
   * 1-based page number sent with each list request.
   */
  private int pageIndex;
  /**
   * Stays false until the first list reply arrives. Until then dispatchKeyEvent swallows every key
   * except BACK.
   */
  private boolean isReady = false;
  /**
   * Only set from unfiltered loads, so choosing a category never changes it. While it is false,
   * the category and clear keys do nothing.
   */
  private boolean hasCollectItems = false;
  /**
   * Category filter. Empty or null means all categories, and then no videotype parameter is sent.
   */
  private String videoType = "";
  private PageBean pageData;
  private FocusImageViewLayout nullBgView;
  private FocusImageViewLayout pageDownView;
  private TextView pageCounter;
  private VideoItemView firstVideoView;
  private VideoItemView lastVideoView;
  /**
   * 0 means no pages are known, and paging in either direction does nothing.
   */
  private int pageTotal = 0;

  JsonCallback layoutCallback = new JsonCallback()
  {
    @Override
    public void onResult(JSONObject json)
    {
      try
      {
        // An errorCode of "0" means success. A missing code becomes "" and is logged as an error.
        String strCode = json.optString("errorCode", "");
        if (strCode.equalsIgnoreCase("0"))
        {
          // Kept so requestInitialFocus can use the page's default focus id.
          CollectActivity.this.pageData = new PageBean(json.getJSONObject("pageData"));
          List<UiItem> nodeList = UiDataParser.parse(json.getJSONArray("uiData"));
          CollectActivity.this.bindLayoutViews(nodeList);
          Logger.debug(getClass().getName(), "进入:pageLayoutCallback()");
          // The layout is bound first so the list reply finds the counter and empty-background
          // views in place.
          CollectActivity.this.loadVideo(null);
        } else {
          Logger.error(getClass().getName(), "errorCode=" + strCode);
        }
      } catch (Exception e) {
        Logger.error(getClass().getName(), "pageLayoutCallback()异常:" + e.getLocalizedMessage());
      }
    }
  };

  JsonCallback loadCallback = new JsonCallback()
  {
    @Override
    public void onResult(JSONObject json)
    {
      try {
        // The flag and spinner are reset before parsing, so keys work again even if the reply is
        // an error.
        CollectActivity.this.isReady = true;
        CollectActivity.this.showLoading(false);
        String strCode = json.optString("errorCode", "");
        if (CollectActivity.this.pageCounter != null) {
          CollectActivity.this.pageCounter.setText("0/0");
        }
        if (strCode.equalsIgnoreCase("0"))
        {
          CollectActivity.this.showEmptyView(false);
          CollectActivity.this.pageTotal = json.getJSONObject("pagination").getInt("pageTotal");
          // Moves back when the requested page no longer exists. For example, after deleting the
          // only item on page 3, the reply says pageTotal 2, so pageIndex becomes 2 and the list
          // reloads before anything is drawn. A pageTotal of 0 is not clamped.
          if ((CollectActivity.this.pageIndex > CollectActivity.this.pageTotal) && (CollectActivity.this.pageTotal > 0)) {
            CollectActivity.this.pageIndex = CollectActivity.this.pageTotal;
            CollectActivity.this.loadVideo(CollectActivity.this.videoType);
            return;
          }
          CollectActivity.this.pageCounter.setText(CollectActivity.this.pageIndex + "/" + CollectActivity.this.pageTotal);
          List<UiItem> nodeList = UiDataParser.parse(json.getJSONArray("uiData"));
          CollectActivity.this.videoLoader.fillLayout(CollectActivity.this.listLayout, nodeList);
          CollectActivity.this.bindVideoViews(nodeList);
        } else {
          CollectActivity.this.showEmptyView(true);
          Logger.error(getClass().getName(), "errorCode=" + strCode);
        }
        // Only an unfiltered reply decides, from itemCount, whether the user has any collected
        // items, the empty view and initial focus. A filtered reply just shows its list, or the
        // empty view on error.
        if (TextUtils.isEmpty(CollectActivity.this.videoType)) {
          CollectActivity.this.hasCollectItems = CollectActivity.this.hasItems(json);
          CollectActivity.this.showEmptyView(!CollectActivity.this.hasCollectItems);
          CollectActivity.this.requestInitialFocus(CollectActivity.this.hasCollectItems);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  DataCallback clearCallback = new DataCallback()
  {
    @Override
    public void onResult(JSONObject json)
    {
      try {
        Logger.debug(getClass().getName(), "getFitnessCallback()");
        String strStatus = json.optString("result", "");
        // "yes" means success. Afterwards hasCollectItems stays false until an unfiltered reload
        // sets it again.
        if (strStatus.equalsIgnoreCase("yes")) {
          Toast.makeText(CollectActivity.this, "已清空收藏", Toast.LENGTH_LONG).show();
          CollectActivity.this.hasCollectItems = false;
          CollectActivity.this.showEmptyView(true);
        } else {
          Toast.makeText(CollectActivity.this, "取消收藏失败", Toast.LENGTH_LONG).show();
          Logger.error(getClass().getName(), "result=" + strStatus);
        }
      } catch (Exception e) {
        Logger.error(getClass().getName(), "getFitnessCallback()异常:" + e.getMessage());
      }
    }
  };

  DataCallback cancelCallback = new DataCallback()
  {
    @Override
    public void onResult(JSONObject json)
    {
      try {
        Logger.debug(getClass().getName(), "getFitnessCallback()");
        String strStatus = json.optString("result", "");
        if (strStatus.equalsIgnoreCase("yes")) {
          Toast.makeText(CollectActivity.this, "已取消收藏", Toast.LENGTH_LONG).show();
          // Reloads the current page with the current filter. If that page is now past the end,
          // loadCallback's clamp steps back.
          CollectActivity.this.loadVideo(CollectActivity.this.videoType);
        } else {
          Toast.makeText(CollectActivity.this, "取消收藏失败", Toast.LENGTH_LONG).show();
          Logger.error(getClass().getName(), "result=" + strStatus);
        }
      } catch (Exception e) {
        Logger.error(getClass().getName(), "getFitnessCallback()异常:" + e.getMessage());
      }
    }
  };

  /**
   * Returns the "type" value from the item's params, or null when the params are empty or have no
   * type.
   */
  private String parseType(String param) {
    if (TextUtils.isEmpty(param)) return null;
    Bundle bundle = ViewUtil.parseParams(param, "\\&");
    if (bundle == null) return null;
    String strType = null;
    if (bundle.getString("type") != null) {
      strType = bundle.getString("type");
    }
    return strType;
  }

  private void cancelCollect(UiItem uiNode) {
    if (uiNode != null) {
      // Ids are joined as "primary,secondary". For example, 12 and 34 give "12,34", and a primary
      // id alone gives "12,". With neither id the request is still sent with "".
      String strIds = "";
      if (uiNode.getPrimaryId() != null) {
        strIds = uiNode.getPrimaryId().getValue();
        strIds = strIds + ",";
      }
      if (uiNode.getSecondaryId() != null) {
        strIds = strIds + uiNode.getSecondaryId().getValue();
      }

      Bundle param = new Bundle();
      param.putString("userid", AppContext.getInstance().getUser().getUserId());
      param.putString("action", "delcollect");
      param.putString("ids", strIds);
      HttpClient.request(AppContext.getInstance().getConfig().getUserdoUrl(), param, this.cancelCallback);
    }
  }

  private void bindVideoViews(List<UiItem> uiList) {
    if ((uiList == null) || (uiList.size() <= 0)) {
      return;
    }
    int i = 0;
    while (i < uiList.size()) {
      UiItem uiNode = uiList.get(i);
      // The first loop stops at the first "list" node. The second loop runs to the end, so
      // lastVideoView is the last "list" node in list order.
      if (uiNode.getName().equalsIgnoreCase("list")) {
        this.firstVideoView = ((VideoItemView)findViewById(uiNode.getViewId()));
        break;
      }
      i++;
    }
    i = 0;
    while (i < uiList.size()) {
      UiItem uiNode = uiList.get(i);
      if (uiNode.getName().equalsIgnoreCase("list")) {
        this.lastVideoView = ((VideoItemView)findViewById(uiNode.getViewId()));
      }
      i++;
    }
  }

  private void requestInitialFocus(boolean bItems) {
    // Initial focus is only set on page 1 of the unfiltered list. Otherwise focus stays where it
    // is.
    if ((!TextUtils.isEmpty(this.videoType)) || (this.pageIndex != 1)) {
      return;
    }
    if ((bItems) && (this.firstVideoView != null)) {
      this.firstVideoView.requestFocus();
      return;
    }
    // With no items, focus falls back to the page's default focus id. 0 means none is set.
    if ((this.pageData != null) && (this.pageData.getDefaultFocusId() != 0)) {
      View focusView = findViewById(this.pageData.getDefaultFocusId());
      if (focusView != null)
        focusView.requestFocus();
    }
  }

  private boolean handleKeyEvent(KeyEvent event, UiItem uiNode)
  {
    // Acts on key-down only. DPAD_DOWN from the last video jumps to the page-down button, and
    // DPAD_UP from either page button returns to the last video. Returning true consumes the
    // event.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if ((this.lastVideoView != null) && (uiNode.getViewId() == this.lastVideoView.getId()) && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)) {
        if (this.pageDownView != null) {
          this.pageDownView.requestFocus();
          return true;
        }
      }
      if (((uiNode.getType().equalsIgnoreCase("pagedown")) || (uiNode.getType().equalsIgnoreCase("pageup"))) && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)) {
        if (this.lastVideoView != null) {
          this.lastVideoView.requestFocus();
          return true;
        }
      }
    }
    return false;
  }

  private boolean hasItems(JSONObject json) {
    if (json != null) {
      JSONObject page = json.optJSONObject("pagination");
      if (page != null) {
        // Reads pagination.itemCount. A missing object or key counts as 0 items.
        int lItems = page.optInt("itemCount", 0);
        if (lItems > 0)
          return true;
      }
    }
    return false;
  }

  private void loadVideo(String strType)
  {
    try {
      Logger.debug(getClass().getName(), "进入:loadVideo()");
      // Sends the current pageId and pageIndex. The reply always goes to loadCallback, which
      // updates the paging state.
      Logger.debug(getClass().getName(), "请求下一页数据,pageId=" + this.pageId + ",pageIndex=" + this.pageIndex);
      Bundle param = new Bundle();
      param.putString("pageId", Integer.toString(this.pageId));
      param.putString("pageIndex", Integer.toString(this.pageIndex));
      param.putString("userId", AppContext.getInstance().getUser().getUserId());
      if (!TextUtils.isEmpty(strType))
        param.putString("videotype", strType);
      this.videoLoader.requestVideoLayout(this, this.listLayout, this.focusManager, param, this.loadCallback);
    }
    catch (Exception e)
    {
      Logger.error(CollectActivity.class.getName(), "loadVideo()异常:" + e.getMessage());
    }
  }

  private void bindLayoutViews(List<UiItem> nodeList) {
    if ((nodeList == null) || (nodeList.size() <= 0)) {
      return;
    }
    for (int i = 0; i < nodeList.size(); i++) {
      UiItem uiNode = nodeList.get(i);
      // The order of tests matters: the "nullbg" name is checked first, then any text view becomes
      // the page counter (the last one wins), then the pagedown type.
      if (uiNode.getName().equalsIgnoreCase("nullbg"))
        this.nullBgView = ((FocusImageViewLayout)findViewById(uiNode.getViewId()));
      else if (nodeList.get(i).getViewType().equalsIgnoreCase("text"))
        this.pageCounter = ((TextView)findViewById(nodeList.get(i).getViewId()));
      else if (uiNode.getType().equalsIgnoreCase("pagedown"))
        this.pageDownView = ((FocusImageViewLayout)findViewById(uiNode.getViewId()));
    }
  }

  private void showEmptyView(boolean bEmpty)
  {
    // Does nothing until nullBgView is bound, so the list stays visible on layouts without a
    // "nullbg" node.
    if (this.nullBgView != null) {
      if (bEmpty) {
        this.listLayout.setVisibility(View.GONE);
        this.nullBgView.setVisibility(View.VISIBLE);
      } else {
        this.listLayout.setVisibility(View.VISIBLE);
        this.nullBgView.setVisibility(View.GONE);
      }
    }
  }

  private void clearCollect() {
    // The same delcollect action as cancelCollect but without ids, used here to clear the whole
    // collection.
    Bundle param = new Bundle();
    param.putString("userid", AppContext.getInstance().getUser().getUserId());
    param.putString("action", "delcollect");
    HttpClient.request(AppContext.getInstance().getConfig().getUserdoUrl(), param, this.clearCallback);
  }

  private void resetPaging() {
    this.pageIndex = 1;
    this.pageTotal = 0;
  }

  private void pageDown() {
    Logger.debug(CollectActivity.class.getName(), "进入:pageDown()");
    // For example, page 2 of 3 becomes 3, and a further press on page 3 does nothing.
    if ((this.pageIndex == this.pageTotal) || (this.pageTotal == 0)) {
      return;
    }
    this.pageIndex += 1;
    if (this.pageIndex > this.pageTotal)
      this.pageIndex = this.pageTotal;
    loadVideo(this.videoType);
  }

  private void pageUp()
  {
    Logger.debug(CollectActivity.class.getName(), "进入:pageUp");
    // Mirrors pageDown: page 1 or pageTotal 0 does nothing.
    if ((this.pageIndex == 1) || (this.pageTotal == 0)) {
      return;
    }
    this.pageIndex -= 1;
    if (this.pageIndex < 1) {
      this.pageIndex = 1;
    }
    loadVideo(this.videoType);
  }

  public boolean dispatchKeyEvent(KeyEvent event)
  {
    try {
      Logger.debug(getClass().getName(), "dispatchKeyEvent()  action=" + event.getAction() + " ,keyCode=" + event.getKeyCode());
      if ((!this.isReady) && (event.getKeyCode() != KeyEvent.KEYCODE_BACK)) {
        Logger.error(getClass().getName(), "isReady=" + this.isReady);
        return true;
      }
      // Keys on views without a UiItem tag fall through to default handling.
      View focusView = getCurrentFocus();
      if (focusView != null) {
        if (focusView.getTag(AppContext.getInstance().tagKey) != null) {
          UiItem uiNode = (UiItem)focusView.getTag(AppContext.getInstance().tagKey);
          if (handleKeyEvent(event, uiNode)) {
            return true;
          }
          if (event.getAction() == KeyEvent.ACTION_UP) {
            // Category tabs react on key-up of any key except BACK. Focus has already moved on
            // key-down, so moving onto a tab with the D-pad selects it, and the list restarts at
            // page 1 with that type.
            if ((uiNode.getName().equalsIgnoreCase("ctype")) && (event.getKeyCode() != KeyEvent.KEYCODE_BACK)) {
              if (this.hasCollectItems) {
                this.videoType = parseType(uiNode.getParams());
                resetPaging();
                loadVideo(this.videoType);
              }
              return true;
            }
            // On OK/ENTER the checks run in this order: clear all, delete one item, page down,
            // page up, then BaseDoAction for everything else. All of these consume the event.
            if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
              if ((uiNode.getName().equalsIgnoreCase("clear")) && (this.hasCollectItems)) {
                clearCollect();
                return true;
              }
              if (uiNode.getAction().equalsIgnoreCase("delete")) {
                cancelCollect(uiNode);
                return true;
              }
              if (uiNode.getType().equalsIgnoreCase("pagedown")) {
                pageDown();
                return true;
              }
              if (uiNode.getType().equalsIgnoreCase("pageup")) {
                pageUp();
                return true;
              }
              BaseDoAction(this, uiNode);
              return true;
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Logger.error(CollectActivity.class.getName(), "dispatchKeyEvent()异常" + e.getMessage());
    }
    // Unconsumed events, and events that threw, go to the default dispatch so focus movement still
    // works.
    return super.dispatchKeyEvent(event);
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Must follow super.onCreate, because the container is part of the base layout that the base
    // class sets up.
    initContentView(R.layout.collect_layout);
    Logger.debug(CollectActivity.class.getName(), "进入CollectActivity");
    this.contentLayout = ((RelativeLayout)findViewById(R.id.content));
    this.listLayout = ((RelativeLayout)findViewById(R.id.listLayout));
    this.pageIndex = 1;
    ImageView bgImage = (ImageView)findViewById(R.id.bg_img);
    ImageHelper.loadBackground(bgImage, this, 1);
    Intent intent;
    if ((intent = getIntent()) != null) {
      // The ids arrive as string extras. A missing or non-numeric value makes Integer.parseInt
      // throw, and nothing here catches it.
      this.pageId = Integer.parseInt(intent.getStringExtra("pageId"));
      int fromPageId = Integer.parseInt(intent.getStringExtra("fromPageId"));
      this.videoLoader = new PageLoader();
      this.focusManager = new FocusManager(this, this.focusView);
      this.focusManager.setFocusDrawable(R.drawable.view_focused);
      ActionDispatcher.setPageId(this.pageId);
      Bundle param = new Bundle();
      param.putString("pageId", Integer.toString(this.pageId));
      // The spinner shown here is hidden when loadCallback runs.
      showLoading(true);
      this.videoLoader.loadPage(this, this.contentLayout, this.focusManager, param, bgImage, this.layoutCallback);
    }
  }

  protected void onDestroy()
  {
    try {
      Logger.debug(getClass().getName(), "进入:onDestroy()");
      super.onDestroy();
    } catch (Exception e) {
      Logger.error(CollectActivity.class.getName(), "onDestroy()异常" + e.getMessage());
    }
  }
}
