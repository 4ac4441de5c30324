/*
 * Shows a TV page of tiles in a five-column grid, built from page JSON that comes either from the
 * host IndexActivity's per-page cache or from a PageLoader request. onCreateView finds the list
 * and calls initData, which picks one of those sources. initPageData then reads "pageData" to set
 * the list margins, builds the grid and adapter, and gives the parsed "uiData" items to the
 * adapter. Key events are refused until isReady is set. Back scrolls to the top, and Enter or
 * center on a tagged focused view hands its UiItem to the activity. isSmooth links the Back scroll
 * to the scroll listener that moves focus once scrolling stops.
 */
package com.priterel.dance.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priterel.dance.R;
import com.priterel.dance.base.DanceFragment;
import com.priterel.dance.tv.IndexActivity;

import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.JsonCallback;

import java.util.ArrayList;
import java.util.List;

import app.basis.util.DensityUtil;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;
import mo.basis.view.FocusImageViewLayout;
import mo.basis.view.TVRecyclerView;

import org.json.JSONObject;

public class HotBellyFragment extends Fragment implements DanceFragment {

    private PageLoader layoutViewUtil = null;
    private IndexActivity indexActivity = null;
    private View view = null;
    private int pageId;
    private ItemAdapter itemAdapter;
    private GridLayoutManager gridLayoutManager;
    private TVRecyclerView tvRecyclerView;
    private int item = 1;
    /**
     * Set at the start of initPageData. Until then dispatchKeyEvent swallows every key except Back
     * and Escape. Because it is set before any parsing, it stays true even if a later step throws.
     */
    private boolean isReady = false;
    /**
     * Set when Back starts a smooth scroll to position 0, and cleared by the scroll listener once
     * the list is idle and the first child has taken focus.
     */
    private boolean isSmooth = false;
    private PageBean mPageBean;
    /**
     * Out of five columns, type 1 spans 3 and type 2 spans 2, so the first two items fill the
     * first row. Every later item spans 1, giving five per row.
     */
    public static final int RECOMMEND_ITEM_TYPE_1 = 1;
    public static final int RECOMMEND_ITEM_TYPE_2 = 2;
    public static final int VIDEO_ITEM_TYPE = 3;

    private FocusManager focusManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recommend, container, false);
        tvRecyclerView = (TVRecyclerView) view.findViewById(R.id.recommend_list);
        indexActivity = (IndexActivity) getActivity();
        initData();
        return view;

    }
    /**
     * Builds the page from the response whatever its errorCode, because initPageData catches its
     * own failures. The JSON is cached under pageId only when errorCode is "0" and no entry exists
     * yet, so a later creation of this page skips the request.
     */
    JsonCallback layoutCallback = new JsonCallback() {

        @Override
        public void onResult(JSONObject data) {
            initPageData(data);
            if (data.optString("errorCode").equalsIgnoreCase("0") && !indexActivity.videoJsonMap.containsKey(pageId)) {//缓存页面JSON
                indexActivity.videoJsonMap.put(pageId, data);
            }
        }
    };

    private void initData() {
        try {
            Bundle bundle = getArguments();//接收传递过来的参数

            layoutViewUtil = new PageLoader();
            // A missing bundle or a non-numeric pageId throws. The catch below logs it, leaving
            // the page unloaded and isReady false.
            pageId = Integer.parseInt(bundle.getString("pageId"));
            Logger.debug(getClass().getName(), "HotBellyFragment,pageId=" + pageId);

            indexActivity = (IndexActivity) getActivity();
            focusManager = indexActivity.focusHelper;
            // Cache hit: the layout is built from the stored JSON and the list filled at once,
            // with no request and no callback.
            if (indexActivity.videoJsonMap.containsKey(pageId)) {
                JSONObject data = indexActivity.videoJsonMap.get(pageId);
                layoutViewUtil.buildVideoLayout(indexActivity, null, focusManager, data);
                initPageData(data);
                Logger.debug(getClass().getName(), "json\u52a0\u8f7dpage\u6570\u636e\u6210\u529f  \u7f13\u5b58");
            } else {
                layoutViewUtil.requestVideoLayout(indexActivity, null, focusManager, bundle, layoutCallback);
            }
        } catch (Exception e) {
            Logger.error(HotBellyFragment.class.getName(), "onCreateView\u5f02\u5e38:" + e.getMessage());
        }
    }

    /**
     * Order matters here. initTVRecyclerViewLayout reads mPageBean, so the PageBean is built
     * first, and initView creates itemAdapter before setItems uses it. If "pageData" is missing,
     * the exception comes before initView and the adapter is never created.
     */
    private void initPageData(JSONObject data) {
        try {
            Logger.debug(getClass().getName(), "\u8fdb\u5165:layoutCallback()");
            isReady = true;
            mPageBean = new PageBean(data.getJSONObject("pageData"));
            initTVRecyclerViewLayout();
            initView();

            List<UiItem> items = UiDataParser.parse(data.getJSONArray("uiData"));
            itemAdapter.setItems(items);
        } catch (Exception e) {
            Logger.error(HotBellyFragment.class.getName(), "layoutCallback()\u5f02\u5e38:" + e.getMessage());
        }

    }

    public View getCommander() {

        return null;
    }

    public PageBean getPagebean() {

        return null;
    }

    public void onPageSelected() {

    }

    private void initTVRecyclerViewLayout() {
        // ViewUtil.parseParams turns the reserve string into a Bundle whose left, top and right
        // strings become margins. An empty value counts as 0. For example, left "40", top "",
        // right "40" gives margins scaleX(40), scaleY(0), scaleX(40), and a bottom of scaleY(0).
        String reserve = mPageBean.getReserve();//tvRecyclerView的布局
        Logger.error(HotBellyFragment.class.getName(), "getReserve()");
        Bundle extra = ViewUtil.parseParams(reserve, "\\&");
        // With no parsed params, the list keeps its XML layout and no scroll listener is added.
        if (extra == null) return;
        int left = extra.getString("left").equalsIgnoreCase("") ? 0 : Integer.parseInt(extra.getString("left"));
        String topStr = extra.getString("top").equalsIgnoreCase("") ? "0" : extra.getString("top");
        int top = Integer.parseInt(topStr);
        int right = extra.getString("right").equalsIgnoreCase("") ? 0 : Integer.parseInt(extra.getString("right"));
        Logger.error(HotBellyFragment.class.getName(), "" + top);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(DensityUtil.scaleX(left), DensityUtil.scaleY(top), DensityUtil.scaleX(right), DensityUtil.scaleY(0));
        tvRecyclerView.setLayoutParams(lp);
        Logger.error(HotBellyFragment.class.getName(), "initTVRecyclerViewLayout()");
        // After the Back-triggered scroll settles, focus moves to the first attached child so that
        // focus follows the list to the top. isSmooth keeps ordinary scrolls from doing this.
        tvRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isSmooth) {
                        View view = tvRecyclerView.getChildAt(0);
                        view.requestFocus();
                        isSmooth = false;
                    }
                }
            }
        });
    }

    private void initView() {
        // Five columns. The span of each item comes from the lookup installed by setSpanCount.
        gridLayoutManager = new GridLayoutManager(indexActivity, 5);
        tvRecyclerView.setLayoutManager(gridLayoutManager);
        itemAdapter = new ItemAdapter();
        tvRecyclerView.setAdapter(itemAdapter);
        setSpanCount(gridLayoutManager);
    }

    private void setSpanCount(GridLayoutManager mManager) {
        mManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = itemAdapter.getItemViewType(position);
                if (type == RECOMMEND_ITEM_TYPE_1) {
                    return 3;
                } else if (type == RECOMMEND_ITEM_TYPE_2) {
                    return 2;
                } else {
                    return 1;
                }

            }
        });

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes the key so no navigation happens over an empty list. Back and
        // Escape fall through so the user can still leave.
        if (!isReady && (event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_ESCAPE)) {
            Logger.error(HotBellyFragment.class.getName(), "\u9875\u9762\u914d\u7f6e\u672a\u5b8c\u6210\uff0c\u4e0d\u63a5\u53d7\u6309\u952e\u4e8b\u4ef6");
            return true;
        }
        try {
            // Only key releases are handled. Key-down events reach the final return false.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int firstVisiblePosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                // When the first fully visible item is past 0, Back scrolls home and is consumed.
                // At the top (0), or when no item is fully visible (-1), Back falls through to the
                // focus checks below.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && firstVisiblePosition > 0) {
                    tvRecyclerView.smoothScrollToPosition(0);
                    isSmooth = true;
                    return true;
                }
                View v = indexActivity.getCurrentFocus();

                // Only focused views carrying a UiItem under the app tag key are acted on. With no
                // focus or no tag, the key is consumed by the return true below.
                if (v != null && v.getTag(AppContext.getInstance().tagKey) != null) {
                    if (v instanceof FocusImageViewLayout) {
                        FocusImageViewLayout focusImageViewLayout = (FocusImageViewLayout) v;
                        // Sets the list's scroll step to the tile image height minus a scaled 20,
                        // so moving between rows scrolls about one tile.
                        tvRecyclerView.setScrollDistance(focusImageViewLayout.getContentImageView().getHeight() - DensityUtil.scaleY(20));
                    }
                    Logger.debug(getClass().getName(), "\u5f53\u524d\u7126\u70b9:" + ((UiItem) v.getTag(AppContext.getInstance().tagKey)).getTitle());
                    UiItem item = (UiItem) v.getTag(AppContext.getInstance().tagKey);
                    // Any other key on a tagged view returns false, leaving it to the caller, for
                    // example D-pad focus moves.
                    if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER
                            && event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                        return false;
                    }
                    // isMainFragment is cleared before the activity acts on the chosen item.
                    indexActivity.isMainFragment = false;
                    indexActivity.BaseDoAction(indexActivity, item);
                }
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(HotBellyFragment.class.getName(), e.getMessage());
        }
        return false;
    }

    /**
     * Wraps the item_rl layout of recommend_list_item. Its content is filled per position by
     * PageLoader.bindItemView.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_rl);
        }

        public void bindItem(int pos, ArrayList<UiItem> uiItems) {
            try {
                // An out-of-range position or a bind failure is caught and printed, leaving
                // whatever the recycled view last showed.
                UiItem uiItem = uiItems.get(pos);
                layoutViewUtil.bindItemView(indexActivity, itemLayout, uiItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private ArrayList<UiItem> items = new ArrayList<>();

        public ItemAdapter() {
        }

        /**
         * Copies the new items into the adapter's own list and redraws everything, so later
         * changes to the caller's list do not show.
         */
        public void setItems(List<UiItem> data) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public int getItemViewType(int position) {
            // The type depends only on position, never on item content, and onCreateViewHolder
            // inflates the same layout for all three types.
            if (position == 0) {
                return RECOMMEND_ITEM_TYPE_1;
            } else if (position == 1) {
                return RECOMMEND_ITEM_TYPE_2;
            } else {
                return VIDEO_ITEM_TYPE;
            }


        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            return new ItemViewHolder(LayoutInflater.from(indexActivity).inflate(R.layout.recommend_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bindItem(position, items);
            applySpanMargin(position, holder.itemLayout);
        }

        /**
         * The type 2 tile is pulled left by a scaled 105 through a negative left margin. Holders
         * are reused only within one view type, so this margin never reaches video tiles, which
         * return unchanged.
         */
        private void applySpanMargin(int position, RelativeLayout itemLayout) {
            int type = getItemViewType(position);
            GridLayoutManager.LayoutParams lp;

            if (type == RECOMMEND_ITEM_TYPE_1) {
                lp = (GridLayoutManager.LayoutParams) itemLayout.getLayoutParams();
            } else if (type == RECOMMEND_ITEM_TYPE_2) {
                lp = (GridLayoutManager.LayoutParams) itemLayout.getLayoutParams();
                lp.leftMargin = -DensityUtil.scaleX(105);
            } else {
                return;
            }
            itemLayout.setLayoutParams(lp);
        }
    }

}
