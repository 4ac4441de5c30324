/*
 * Builds a home tab from the JSON at index/<code>. loadData first tries a local URL cache whose
 * lifetime comes from the "expire" value saved by the last successful fetch; otherwise it requests
 * the network, stores both expiry and body, and renders. showBlocks inflates one block view per
 * section and one focusable item view per entry. Focus posts a MsgEvent carrying tab*100, and a
 * click goes to openItem, which picks the target page from v_intent_type. Subclasses only supply
 * the code and the tab number.
 */
package com.priterel.dance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.google.gson.Gson;
import com.priterel.dance.R;
import com.priterel.dance.activity.OttPayActivity;
import com.priterel.dance.activity.TopicMVActivity;
import com.priterel.dance.activity.TypeAllActivity;
import com.priterel.dance.activity.VideoPlayActivity;
import com.priterel.dance.activity.WebActivity;
import com.priterel.dance.model.HomeAlbumModel;
import com.priterel.dance.model.MainVipNoticeModel;
import com.priterel.dance.model.MsgEvent;
import com.priterel.dance.utils.HttpResult;
import com.priterel.dance.utils.OKUtils;
import com.priterel.dance.utils.RequestParams;
import com.priterel.dance.utils.SharedPreferencesUtil;
import com.priterel.dance.utils.StringUtils;
import com.priterel.dance.utils.UrlCache;
import com.priterel.dance.view.MainVipNoticeDialog;

import org.greenrobot.eventbus.EventBus;

import app.basis.util.ImageLoader;

/**
 * 首页页签：按页签代码加载 index/<code> 的版块和条目，条目按 v_intent_type 打开对应页面
 */
public class TabFragment extends Fragment implements IFragmentBase {
    /**
     * Path segment of the index URL and prefix of the preferences key that holds the expiry; for
     * example "gcw" gives ".../index/gcw" and the key "gcwexpire".
     */
    public final String code;
    /**
     * Used only to build the focus event value; for example tab 3 posts MsgEvent(300).
     */
    public final int tab;
    public Gson gson = new Gson();
    /**
     * Container that showBlocks clears and refills. It is set in onCreateView, so rendering needs
     * the view to exist first.
     */
    public LinearLayout blockLayout;

    public TabFragment(String code, int tab) {
        this.code = code;
        this.tab = tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        blockLayout = view.findViewById(R.id.tab_blocks);
        // Loading starts on every view creation, so coming back to the tab reads the cache or the
        // network again.
        loadData();
        return view;
    }

    public void loadData() {
        final String url = "http://api.app.example/index/" + code;
        // The default 0 means no fetch has stored an expiry yet; the cache is then skipped and the
        // network is always asked.
        int expire = (int) SharedPreferencesUtil.get(code + "expire", 0);
        String cache = expire != 0 ? UrlCache.getCache(getActivity(), url, expire) : null;
        // A null cache result falls through to the network request.
        if (cache != null) {
            // A cache hit renders at once and skips the request entirely.
            showBlocks(gson.fromJson(cache, HomeAlbumModel.class));
            return;
        }
        OKUtils.getInstance().request(url, new RequestParams(getActivity()), new OKUtils.Func1() {
            @Override
            public void onResult(HttpResult result) {
                // Non-200 answers, or a fragment no longer attached, leave the current views and
                // the cache untouched.
                if (result.getCode() == 200 && getActivity() != null) {
                    HomeAlbumModel model = gson.fromJson(result.getData(), HomeAlbumModel.class);
                    // The server's expire value decides whether the next load reads the cache; a
                    // value of 0 turns caching off for this code.
                    SharedPreferencesUtil.put(code + "expire", model.expire);
                    UrlCache.saveCache(getActivity(), result.getData(), url);
                    showBlocks(model);
                }
            }
        });
    }

    public void showBlocks(HomeAlbumModel model) {
        blockLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (HomeAlbumModel.MRecome block : model.data.datalist) {
            // Inflating with a parent but attachToRoot false gives the view the parent's layout
            // params and leaves adding it to addView below.
            View blockView = inflater.inflate(R.layout.tab_block, blockLayout, false);
            ((TextView) blockView.findViewById(R.id.block_name)).setText(block.visible_name);
            LinearLayout items = blockView.findViewById(R.id.block_items);
            // The item is final so that the anonymous click listener can capture it.
            for (final HomeAlbumModel.MRecome.RecomeItemData item : block.item) {
                View itemView = inflater.inflate(R.layout.tab_item, items, false);
                ((TextView) itemView.findViewById(R.id.item_name)).setText(item.v_name);
                ImageLoader.getInstance().loadImage(getActivity(), (ImageView) itemView.findViewById(R.id.item_pic),
                        item.v_pic_url, Priority.NORMAL, ImageLoader.ImageType.BITMAP);
                itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // Every item in this tab posts the same value, tab*100, so a listener
                            // learns which tab gained focus, not which item.
                            EventBus.getDefault().post(new MsgEvent(tab * 100));
                        }
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openItem(item);
                    }
                });
                items.addView(itemView);
            }
            blockLayout.addView(blockView);
        }
    }

    /**
     * video: 播放(付费/免费设备)，topic: 专题，all: 分类全部，web: 网页，pay: 支付页，vip: 会员套餐提示
     */
    public void openItem(HomeAlbumModel.MRecome.RecomeItemData item) {
        Intent intent = new Intent();
        // A null or unknown type matches no branch and ends in the early return.
        String type = item.v_intent_type;
        if ("video".equals(type)) {
            // When the device may not play, the pay page opens instead and no video extras are
            // passed.
            if (!StringUtils.canPlay()) {
                intent.setClass(getActivity(), OttPayActivity.class);
            } else {
                intent.setClass(getActivity(), VideoPlayActivity.class);
                intent.putExtra("vid", item.v_id);
                intent.putExtra("title", item.v_name);
                intent.putExtra("playpath", item.v_intent_value);
            }
        } else if ("topic".equals(type)) {
            intent.setClass(getActivity(), TopicMVActivity.class);
            intent.putExtra("topicmvid", item.v_intent_value);
            intent.putExtra("title", item.v_name);
        } else if ("all".equals(type)) {
            intent.setClass(getActivity(), TypeAllActivity.class);
            intent.putExtra("type", item.v_intent_value);
        } else if ("web".equals(type)) {
            intent.setClass(getActivity(), WebActivity.class);
            intent.putExtra("url", item.v_intent_value);
        } else if ("pay".equals(type)) {
            intent.setClass(getActivity(), OttPayActivity.class);
        } else if ("vip".equals(type)) {
            // vip treats v_intent_value as a URL for a dialog instead of starting an activity, so
            // it returns before startActivity.
            showVipNotice(item.v_intent_value);
            return;
        } else {
            // Any other type returns here, so no empty intent is started.
            return;
        }
        startActivity(intent);
    }

    public void showVipNotice(String url) {
        // The dialog appears only after a 200 answer while the fragment is still attached; other
        // answers are ignored.
        OKUtils.getInstance().request(url, new RequestParams(getActivity()), new OKUtils.Func1() {
            @Override
            public void onResult(HttpResult result) {
                if (result.getCode() == 200 && getActivity() != null) {
                    new MainVipNoticeDialog(getActivity(), gson.fromJson(result.getData(), MainVipNoticeModel.class)).show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tabs consume no keys; returning false leaves handling to the activity.
        return false;
    }
}
