/*
 * Builds screens from server-described controls. loadPage and requestVideoLayout post a request;
 * when errorCode is "0" the JSON is turned into views, and then the caller's callback runs for any
 * result. layout clears views left by a previous load and parses uiData into UiItems. For each
 * item it creates a view by viewType, positions it, adds it to the container, registers it with
 * the FocusManager if focusable and binds the item. bindView stores the UiItem under
 * AppContext.tagKey, which is also the marker layout uses to find views to remove. fillLayout,
 * addItems and bindItemView reuse the same create and bind steps for existing views, unregistered
 * views and list cells.
 */
package app.basis.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;

import java.util.List;

import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.callback.DataCallback;
import core.app.callback.JsonCallback;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import mo.basis.view.FocusImageViewLayout;
import mo.basis.view.MenuView;
import mo.basis.view.VideoItemView;
import mo.basis.view.WithTextImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 页面加载：请求页面布局(pageData + uiData)和列表数据(uiData + pagination + videoList)，
 * 按 uiData 在容器中创建控件(设计尺寸换算成屏幕尺寸)，控件以 tagKey 保存对应的 UiItem
 */
public class PageLoader {
    private static final String TAG = PageLoader.class.getName();
    /**
     * Static, so it is shared across instances and holds the reserve of whichever page
     * buildPageLayout parsed last; it starts as an empty string.
     */
    private static String reserveData = "";

    /**
     * 最近一次加载的页面的 reserve
     */
    public static String getReserveData() {
        return reserveData;
    }

    /**
     * 请求页面布局，创建控件并加载页面背景后回调
     */
    public void loadPage(final Activity activity, final RelativeLayout container, final FocusManager focusManager,
                         Bundle params, final ImageView background, final JsonCallback callback) {
        Logger.debug(TAG, "loadPage():" + params);
        HttpClient.request(AppContext.getInstance().getConfig().getLoadPageinfoUrl(), params, new DataCallback() {
            @Override
            public void onResult(JSONObject response) {
                // Views are built only for errorCode "0", but the callback below still gets every
                // response so the caller can handle errors.
                if ("0".equals(response.optString("errorCode"))) {
                    buildPageLayout(activity, container, background, focusManager, response);
                }
                callback.onResult(response);
            }
        });
    }

    /**
     * 请求列表数据，创建控件后回调
     */
    public void requestVideoLayout(final Activity activity, final RelativeLayout container, final FocusManager focusManager,
                                   Bundle params, final JsonCallback callback) {
        Logger.debug(TAG, "requestVideoLayout():" + params);
        HttpClient.request(AppContext.getInstance().getConfig().getLoadVideoUrl(), params, new DataCallback() {
            @Override
            public void onResult(JSONObject response) {
                if ("0".equals(response.optString("errorCode"))) {
                    buildVideoLayout(activity, container, focusManager, response);
                }
                callback.onResult(response);
            }
        });
    }

    /**
     * 用页面布局数据(loadPage 的返回)创建控件
     */
    public void buildPageLayout(Activity activity, RelativeLayout container, ImageView background,
                                FocusManager focusManager, JSONObject response) {
        try {
            // A missing pageData throws here and is logged by the catch, leaving reserve,
            // background and views as they were.
            PageBean page = new PageBean(response.getJSONObject("pageData"));
            // Set before the image and views load, so a later layout failure still leaves the new
            // reserve in place.
            reserveData = page.getReserve();
            loadImage(activity, background, page.getBackgroundUrl(), false);
            layout(activity, container, focusManager, response.optJSONArray("uiData"));
        } catch (Exception e) {
            Logger.error(TAG, "buildPageLayout()异常:" + e.getMessage());
        }
    }

    /**
     * 用列表数据(requestVideoLayout 的返回)创建控件
     */
    public void buildVideoLayout(Activity activity, RelativeLayout container, FocusManager focusManager,
                                 JSONObject response) {
        try {
            layout(activity, container, focusManager, response.optJSONArray("uiData"));
        } catch (Exception e) {
            Logger.error(TAG, "buildVideoLayout()异常:" + e.getMessage());
        }
    }

    /**
     * 把 items 绑定到容器中已有的同id控件上(保存UiItem、文字、加载图片)
     */
    public void fillLayout(RelativeLayout container, List<UiItem> items) {
        for (UiItem item : items) {
            // Lookup is by viewId, so items must carry the ids of views already in the container;
            // an item without a match is logged and skipped.
            View view = container.findViewById(item.getViewId());
            if (view != null) {
                bindView(view, item);
            } else {
                Logger.error(TAG, "fillLayout():没有找到控件 viewId=" + item.getViewId());
            }
        }
    }

    /**
     * 在容器中创建 items 的控件
     */
    public void addItems(Activity activity, RelativeLayout container, List<UiItem> items) {
        for (UiItem item : items) {
            // Passing a null FocusManager means these views are not registered for focus handling.
            addView(activity, container, null, item);
        }
    }

    /**
     * 在列表项的布局中创建 item 的控件(占满该布局)
     */
    public void bindItemView(Activity activity, RelativeLayout itemLayout, UiItem item) {
        // The cell is cleared first so a reused cell never shows the previous item's view beside
        // the new one.
        itemLayout.removeAllViews();
        View view = createView(activity, item);
        itemLayout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bindView(view, item);
    }

    private void layout(Activity activity, RelativeLayout container, FocusManager focusManager, JSONArray uiData) {
        // A null container or missing uiData leaves the current views untouched, including those
        // from the last load.
        if (container == null || uiData == null) {
            return;
        }
        // 移除上次加载创建的控件，布局文件中的控件保留
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            // Detection is by the UiItem tag, so a layout-file view that fillLayout has bound is
            // removed as well.
            if (container.getChildAt(i).getTag(AppContext.getInstance().tagKey) instanceof UiItem) {
                container.removeViewAt(i);
            }
        }
        for (UiItem item : UiDataParser.parse(uiData)) {
            addView(activity, container, focusManager, item);
        }
    }

    private void addView(Activity activity, RelativeLayout container, FocusManager focusManager, UiItem item) {
        View view = createView(activity, item);
        // Positioned from the item's design coordinates; per the class doc, ViewUtil.setLayout
        // converts them to screen size.
        ViewUtil.setLayout(view, item.getLeft(), item.getTop(), item.getWidth(), item.getHeight());
        container.addView(view);
        // Checked after createView, which has made every type except text and VideoItemView
        // focusable.
        if (focusManager != null && view.isFocusable()) {
            focusManager.addView(view);
        }
        bindView(view, item);
    }

    /**
     * 按 viewType 创建控件: menuView, WithTextImageView, text, VideoItemView(焦点在行内图标上), 其余为 focusImageView
     */
    private View createView(Activity activity, UiItem item) {
        String viewType = item.getViewType();
        View view;
        if ("text".equalsIgnoreCase(viewType)) {
            view = new TextView(activity);
        } else if ("menuView".equalsIgnoreCase(viewType)) {
            view = new MenuView(activity);
            ((MenuView) view).setContentFocus(false);
        } else if ("WithTextImageView".equalsIgnoreCase(viewType)) {
            view = new WithTextImageView(activity);
        } else if ("VideoItemView".equalsIgnoreCase(viewType)) {
            view = new VideoItemView(activity);
        } else {
            final FocusImageViewLayout layout = new FocusImageViewLayout(activity);
            // The focus image starts hidden and is shown only while the view has focus.
            layout.setFocusImageViewVisible(false);
            layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    layout.setFocusImageViewVisible(hasFocus);
                }
            });
            view = layout;
        }
        // The item's viewId becomes the Android id, which nextFocus ids and fillLayout lookups
        // resolve against.
        view.setId(item.getViewId());
        if (!(view instanceof TextView) && !(view instanceof VideoItemView)) {
            view.setFocusable(true);
        }
        return view;
    }

    /**
     * 保存UiItem、设置焦点走向、文字和图片
     */
    private void bindView(View view, UiItem item) {
        view.setTag(AppContext.getInstance().tagKey, item);
        // Only positive ids are applied; 0 or less keeps Android's default focus search in that
        // direction.
        if (item.getNextFocusLeftId() > 0) {
            view.setNextFocusLeftId(item.getNextFocusLeftId());
        }
        if (item.getNextFocusRightId() > 0) {
            view.setNextFocusRightId(item.getNextFocusRightId());
        }
        if (item.getNextFocusUpId() > 0) {
            view.setNextFocusUpId(item.getNextFocusUpId());
        }
        if (item.getNextFocusDownId() > 0) {
            view.setNextFocusDownId(item.getNextFocusDownId());
        }
        Context context = view.getContext();
        // The first matching type wins, so the order of these checks decides how a view that is an
        // instance of several types is filled.
        if (view instanceof TextView) {
            ((TextView) view).setText(item.getTitle());
        } else if (view instanceof MenuView) {
            loadImage(context, ((MenuView) view).getContentMenu(), item.getImagePath(), true);
            loadImage(context, ((MenuView) view).getFContentMenu(), item.getFocusImagePath(), false);
        } else if (view instanceof WithTextImageView) {
            ((WithTextImageView) view).getDotImage().setTag(AppContext.getInstance().tagKey, item); // 点赞/送花的圆点
            loadImage(context, ((WithTextImageView) view).getContentImageView(), item.getImagePath(), true);
            loadImage(context, ((WithTextImageView) view).getFocusImageView(), item.getFocusImagePath(), false);
        } else if (view instanceof VideoItemView) {
            // subType: c 收藏按钮, d 删除按钮；没有重播/试播数据时显示播放按钮
            ((VideoItemView) view).getmItemName().setText(item.getTitle());
            ((VideoItemView) view).bind(item, item.getSubType(), item.getReplayData() == null && item.getTplayData() == null);
        } else if (view instanceof FocusImageViewLayout) {
            loadImage(context, ((FocusImageViewLayout) view).getContentImageView(), item.getImagePath(), true);
            loadImage(context, ((FocusImageViewLayout) view).getFocusImageView(), item.getFocusImagePath(), false);
        }
    }

    /**
     * 加载图片(相对路径，前缀为 ConfigBean.resourceUrl)，内容图没有图片时显示默认图
     */
    private void loadImage(Context context, ImageView imageView, String path, boolean useDefault) {
        // Views that lack that image part pass null and are skipped.
        if (imageView == null) {
            return;
        }
        if (path == null || path.length() == 0) {
            // Only content images fall back to the default, and only when one is set (0 means
            // none); focus images with no path are left as they are.
            if (useDefault && AppContext.getInstance().getDefaultDrawable() != 0) {
                imageView.setImageResource(AppContext.getInstance().getDefaultDrawable());
            }
            return;
        }
        // The path is appended directly to the configured resource URL, with no separator added.
        ImageLoader.getInstance().loadImage(context, imageView,
                AppContext.getInstance().getConfig().getResourceUrl() + path, Priority.NORMAL, ImageLoader.ImageType.BITMAP);
    }
}
