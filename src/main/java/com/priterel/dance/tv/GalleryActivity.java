/*
 * Shows an image gallery in a FancyCoverFlow for one page id. onCreate reads the page id and calls
 * loadPage; the layout callback reads size and spacing values from the page's reserve data, finds
 * the focus marker and sets the click handling. It then calls loadUiBeans, which fetches the
 * gallery items and starts loadBitmap. loadBitmap loads one image at a time, appending each to
 * bitmaps and advancing the shared loadedCount; after the last image, setupCoverFlow builds the
 * adapter. Key-up events show or hide the focus marker and run the focused item's action.
 */
package com.priterel.dance.tv;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.basis.util.ActionDispatcher;
import app.basis.util.ImageLoader;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;

import com.priterel.dance.util.FancyCoverFlow;
import com.priterel.dance.util.GalleryAdapter;

import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.JsonCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GalleryActivity extends BaseActivity {
    private RelativeLayout pageLayout;
    private ImageView backgroundImage;
    private RelativeLayout listLayout;
    private FancyCoverFlow coverFlow;
    private GalleryAdapter coverAdapter;
    private PageLoader loader = null;
    private int pageId;
    private Bundle pageBundle;
    private FocusManager focusManager;
    private View focusMarker;
    private PageBean mPageBean;
    /**
     * 用于存储一页已经有的数据
     */
    List<UiItem> uiBeans = null;
    /**
     * Kept in the same order as uiBeans, so the bitmap at index i belongs to item i, because
     * images load one after another and failures still add an entry.
     */
    private ArrayList<Bitmap> bitmaps;
    private String imgSizes[];
    private String gallerySizes[];
    private String imgSpacings[];
    private String dyValues[];
    /**
     * Both the number of images loaded so far and the index of the next item to load.
     */
    private int loadedCount = 0;
    /**
     * Loads the image of one item and, from the callback, chains to the next, so loads never
     * overlap. Example with 3 items: item 0 loads and loadedCount becomes 1, then item 1 and 2,
     * then item 2 and 3; 3 is not below the size, so setupCoverFlow runs. An item with an empty
     * image path starts no load, so the chain ends there and setupCoverFlow is not called.
     */
    public void loadBitmap(UiItem uiItem) {
        if (!uiItem.getImagePath().equalsIgnoreCase("")) {
            // The full URL is the configured resource base followed by the item's relative image
            // path.
            String url = AppContext.getInstance().getConfig().getResourceUrl() + uiItem.getImagePath();
            ImageLoader.getInstance().load(this, url, new ImageLoader.LoadCallback<Bitmap>() {
                @Override
                public void onLoaded(@NonNull Bitmap bitmap) {
                    bitmaps.add(bitmap);
                    loadedCount++;
                    if (loadedCount < uiBeans.size()) {
                        loadBitmap(uiBeans.get(loadedCount));
                    } else {
                        setupCoverFlow();
                    }
                }
                @Override
                public void onFailed(@Nullable Drawable placeholder) {
                    // A failed load is replaced by a 1x1 transparent bitmap, so the counter still
                    // advances and bitmaps stays aligned with uiBeans.
                    onLoaded(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                }
            });

        }
    }
    /**
     * Builds the page layout into pageLayout, then configures the cover flow from the returned
     * JSON. Any exception in the callback is only printed, and the gallery items are then not
     * requested.
     */
    public void loadPage() {
        loader.loadPage(this, pageLayout, focusManager, pageBundle, backgroundImage,
                new JsonCallback() {
                    @Override
                    public void onResult(JSONObject jsonObject) {
                        try {
                            mPageBean = new PageBean(jsonObject.getJSONObject("pageData"));
                            // Each reserve key gives an array of strings; later code indexes
                            // gallerySizes[0..3] and imgSpacings[0], so those keys must supply at
                            // least that many values.
                            imgSizes = ViewUtil.getValues(mPageBean.getReserve(), "imgSize");
                            gallerySizes = ViewUtil.getValues(mPageBean.getReserve(), "GallerySize");
                            imgSpacings = ViewUtil.getValues(mPageBean.getReserve(), "imgSpacing");
                            dyValues = ViewUtil.getValues(mPageBean.getReserve(), "dy");

                            List<UiItem> pageItems = UiDataParser.parse(jsonObject.getJSONArray("uiData"));
                            for (int i = 0; i < pageItems.size(); i++) {
                                UiItem uiBean = pageItems.get(i);
                                // An item of type "focus" names the marker view; it is brought to
                                // the front so it draws above the other views. If several items
                                // have that type, the last one wins.
                                if (uiBean.getType().equalsIgnoreCase("focus")) {
                                    focusMarker = findViewById(uiBean.getViewId());
                                    focusMarker.bringToFront();
                                }
                            }

                            // A clicked view with no UiItem tag is tagged on the spot from
                            // uiBeans, so its action runs on this first click.
                            coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (view != null && view.getTag(AppContext.getInstance().tagKey) != null) {
                                        UiItem uiBean = (UiItem) view.getTag(AppContext
                                                .getInstance().tagKey);
                                        Log.d("------>>>", uiBean.getImagePath());
                                        Log.d("------>>>", uiBean.getAction());
                                        Log.d("------>>>", uiBean.getParams());
                                        BaseDoAction(GalleryActivity.this, uiBean);
                                    } else if(view!=null&&(view.getTag(AppContext.getInstance().tagKey)==null)){
                                        // The position is wrapped into the item list. Example:
                                        // with 3 items, position 1000 gives 1000 % 3 = 1, the
                                        // second item.
                                        view.setTag(AppContext.getInstance().tagKey,uiBeans.get(position%(uiBeans.size())));
                                        if (view.getTag(AppContext.getInstance().tagKey) != null) {
                                            UiItem uiBean = (UiItem) view.getTag(AppContext
                                                    .getInstance().tagKey);
                                            Log.d("------>>>", uiBean.getImagePath());
                                            Log.d("------>>>", uiBean.getAction());
                                            Log.d("------>>>", uiBean.getParams());
                                            BaseDoAction(GalleryActivity.this, uiBean);
                                        }
                                    }
                                }
                            });
                            // Lays out the cover flow from the four GallerySize integers; a
                            // non-numeric value throws and ends the callback before the items are
                            // loaded.
                            ViewUtil.setLayout(coverFlow, Integer.parseInt(gallerySizes[0]), Integer
                                    .parseInt(gallerySizes[1]), Integer.parseInt(gallerySizes[2]), Integer
                                    .parseInt(gallerySizes[3]));
                            // The items are requested only after the reserve arrays are filled,
                            // because setupCoverFlow later reads imgSizes, dyValues and
                            // imgSpacings.
                            loadUiBeans();

                            setDefaultFocus(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View view = this.getCurrentFocus();
        // Everything here runs on key release only. For an ImageView the marker is first shown; a
        // tagged focused view then overrides this from its type.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (view instanceof ImageView && focusMarker != null) {
                focusMarker.setVisibility(View.VISIBLE);
            }
            if (view != null && view.getTag(AppContext.getInstance().tagKey) != null && focusMarker != null) {
                UiItem uiBean = (UiItem) view.getTag(AppContext
                        .getInstance().tagKey);
                // The marker stays visible only for items whose type is exactly "hl"; an empty or
                // any other type hides it.
                if (uiBean.getType().equals("") ||
                        !uiBean.getType()
                                .equals("hl")) {
                    focusMarker.setVisibility(View.GONE);
                } else {
                    focusMarker.setVisibility(View.VISIBLE);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (view != null && view.getTag(AppContext.getInstance().tagKey) != null) {
                    UiItem uiBean = (UiItem) view.getTag(AppContext
                            .getInstance().tagKey);
                    BaseDoAction(this, uiBean);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Requests the gallery items for pageId into listLayout and starts the bitmap chain from its
     * result.
     */
    public void loadUiBeans() {
        Bundle bundle = new Bundle();
        bundle.putString("pageId", pageId + "");
        // 加载画廊的课程数据
        loader.requestVideoLayout(this, listLayout, focusManager, bundle, new JsonCallback() {
            @Override
            public void onResult(JSONObject json) {
                try {
                    uiBeans = UiDataParser.parse(json.getJSONArray("uiData"));
                    // The chain starts at loadedCount, which is 0 on the first call; an empty
                    // "uiData" array throws here, the exception is printed and no gallery is
                    // built.
                    loadBitmap(uiBeans.get(loadedCount));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Called only after every item has a bitmap. The adapter receives the item and bitmap lists
     * side by side, plus the image size and dy values.
     */
    public void setupCoverFlow() {
        coverAdapter = new GalleryAdapter(this, uiBeans, bitmaps, imgSizes, dyValues);
        coverFlow.setAdapter(coverAdapter);
        coverFlow.setFocusableInTouchMode(true);
        coverFlow.requestFocus();
        coverFlow.setPadding(20, 0, 20, 0);
        coverFlow.setSpacing(Integer.parseInt(imgSpacings[0]));
        // The first selection is set to position 1000; clicks at such positions are mapped back
        // into the item list with a modulo.
        coverFlow.setSelection(1000);
        Logger.debug(GalleryActivity.class.getName(), "设置好画廊适配器");
    }

    private void setDefaultFocus(JSONObject json) {
        Logger.debug(GalleryActivity.class.getName(), "进入:setDefaultFocus()");
        try {
            mPageBean = new PageBean(json.getJSONObject("pageData"));
            if (mPageBean == null) {
                Logger.error(this.getClass().getName(), "mPageBean为空");
                return;
            }
            // A default focus id of 0 means the page names no view to focus.
            if (mPageBean.getDefaultFocusId() != 0) {
                Logger.debug(this.getClass().getName(), mPageBean.getDefaultFocusId() + "设置默认焦点");
                View view = this.findViewById(mPageBean.getDefaultFocusId());
                if (view != null) {
                    view.requestFocus();
                } else {
                    Logger.error(this.getClass().getName(), "view==null");
                }
            }
        } catch (Exception e) {
            Logger.error(GalleryActivity.class.getName(), "setDefaultFocus()异常:" + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate sets up views and state in the order the callbacks need: bitmaps exists before
        // any image loads, and pageBundle and loader before loadPage.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_sub_page);
        pageLayout = (RelativeLayout) findViewById(R.id.layout_image_sub_page_content);
        coverFlow = (FancyCoverFlow) findViewById(R.id.coverFlow);
        backgroundImage = (ImageView) findViewById(R.id.image_sub_page_background);
        listLayout = (RelativeLayout) findViewById(R.id.list_sub_page);
        bitmaps = new ArrayList<>();
        coverFlow.bringToFront();
        // Without an intent the page is never loaded and only the bare layout stays visible.
        if (getIntent() == null)
            return;
        String pageIdStr;
        pageIdStr = getIntent().getStringExtra("pageId");
        if (pageIdStr != null) {
            // A non-numeric "pageId" throws here, before the loader and focus manager are created.
            pageId = Integer.parseInt(pageIdStr);
        } else {
            pageId = 0;
            Logger.error(GalleryActivity.class.getName(), "getIntent().getStringExtra(\"pageId\")=null");
        }
        loader = new PageLoader();
        configBean = AppContext.getInstance().getConfig();

        focusManager = new FocusManager(this, focusView);
        //设置焦点图片
        focusManager.setFocusDrawable(R.drawable.focus);

        pageBundle = new Bundle();
        pageBundle.putString("pageId", Integer.toString(pageId));
        // The page id is handed to ActionDispatcher before loading, so it is set before any item
        // action can run.
        ActionDispatcher.setPageId(pageId);
        loadPage();
    }
}
