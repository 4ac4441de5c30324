/*
 * Shows one dance category as a four-column grid of video covers, driven by a TV remote. onCreate
 * maps the "type" extra to a title and attaches AllTypeAdapter to the RecyclerViewTV. It then
 * fills the shared list either from UrlCache, when a stored "alltypeexpire" value is non-zero and
 * the cache returns an entry, or from the network request in loadData. Both paths replace list and
 * post message 1000 so that handler refreshes the adapter. Focus listeners in the adapter record
 * selectedPosition, which onKeyDown reads to move the highlight across row edges, and a click
 * opens playback or the pay screen depending on StringUtils.canPlay().
 */
package com.priterel.dance.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priterel.dance.R;
import com.priterel.dance.leanback.recycle.RecyclerViewTV;
import com.priterel.dance.model.AllTypeModel;
import com.priterel.dance.utils.HttpResult;
import com.priterel.dance.utils.NetImageLoader;
import com.priterel.dance.utils.OKUtils;
import com.priterel.dance.utils.RequestParams;
import com.priterel.dance.utils.SharedPreferencesUtil;
import com.priterel.dance.utils.StringUtils;
import com.priterel.dance.utils.UrlCache;

import java.util.ArrayList;

// 展示全部分类栏目内容
public class TypeAllActivity extends AppCompatActivity {
    public RecyclerViewTV recyclerView;
    public TextView titleView;
    public Animation scaleAnimation;
    /**
     * Each load replaces this list outright rather than appending to it. The adapter reads the
     * field directly, so new data only appears once handler calls notifyDataSetChanged.
     */
    public ArrayList<AllTypeModel.MVdata> list = new ArrayList<>();
    public AllTypeAdapter adapter;
    public String type;
    public String typeName;
    /**
     * -1 means no item has taken focus yet. onBindViewHolder uses that state to pre-highlight item
     * 0, and each focus listener overwrites the value with its own bound position.
     */
    public int selectedPosition = -1;
    public Gson gson;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 初始化
        gson = new GsonBuilder().disableHtmlEscaping().create();
        BaseActivity.getInstance().addActivity(this);
        setContentView(R.layout.activity_type_all);
        titleView = (TextView) findViewById(R.id.type_title);
        recyclerView = (RecyclerViewTV) findViewById(R.id.typeall);
        // Scales an item from 1.0 to 1.03 on both axes around its own centre (pivot 0.5, 0.5
        // relative to self) over 150 ms. One instance is shared by whichever item is highlighted.
        scaleAnimation = new ScaleAnimation(1.0f, 1.03f, 1.0f, 1.03f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(150);
        // 动画结束时，保持动画的最后状态
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillBefore(false);
        // A missing extra falls back to "1". Values outside "1" to "7" match no case, so typeName
        // stays null. The same string is appended to both the request URL and the cache key.
        type = getIntent().getStringExtra("type");
        if (type == null) {
            type = "1";
        }
        // 设置标题栏
        switch (type) {
            case "1":
                typeName = "广场舞";
                break;
            case "2":
                typeName = "潮流舞";
                break;
            case "3":
                typeName = "热辣肚皮舞";
                break;
            case "4":
                typeName = "私人健身";
                break;
            case "5":
                typeName = "儿童舞";
                break;
            case "6":
                typeName = "健身操";
                break;
            case "7":
                typeName = "其他";
                break;
        }
        titleView.setText(typeName);
        adapter = new AllTypeAdapter();
        // Ids are simply positions (see getItemId), so an item's id changes whenever list is
        // replaced with a different order.
        adapter.setHasStableIds(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The grid itself does not take focus, so remote focus lands on each item's focusFrame,
        // whose listener drives the highlight.
        recyclerView.setFocusable(false);
        // 加载数据
        int expire = (int) SharedPreferencesUtil.get("alltypeexpire", 0);
        if (expire != 0) {
            String urlcache = UrlCache.getCache(getApplicationContext(), "http://api.media.example/index/all/" + type, expire);
            // 获取缓存数据
            if (urlcache != null) {
                AllTypeModel model = gson.fromJson(urlcache, AllTypeModel.class);
                if (model != null) {
                    // A cache hit uses the same AllTypeModel parsing as the network path, so both
                    // paths set list to data.datalist.
                    list = model.data.datalist;
                    handler.sendEmptyMessage(1000);
                }

            } else {
                loadData();
            }
        } else {
            loadData();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseActivity.getInstance().removeActivity(this);
    }

    // 从网络加载数据
    public void loadData() {
        // Only a response with code 200 and a parseable body changes anything. Exceptions raised
        // while building or issuing the request are printed and swallowed, which leaves list as it
        // was.
        try {
            RequestParams params = new RequestParams(this);
            OKUtils.getInstance().request(("http://api.media.example/index/all/" + type), params, new OKUtils.Func1() {
                @Override
                public void onResult(HttpResult result) {
                    // 返回的所有数据
                    if (result.getCode() == 200) {
                        AllTypeModel model = gson.fromJson(result.getData().toString(), AllTypeModel.class);
                        if (model != null) {
                            list = model.data.datalist;
                            // Stores the server-provided expiry and the raw body under the same
                            // URL key. The next onCreate can then serve this response from
                            // UrlCache instead of requesting it again.
                            SharedPreferencesUtil.put("alltypeexpire", model.expire);
                            UrlCache.saveCache(getApplicationContext(), result.getData().toString(), "http://api.media.example/index/all/" + type);
                            handler.sendEmptyMessage(1000);
                        }

                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only the first press counts (repeat count 0), so holding a key does not queue
            // repeated highlights.
            if (event.getRepeatCount() == 0) {
                switch (event.getKeyCode()) {

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Fires only from the first column. For example, from 4 the check 4 % 4 ==
                        // 0 and 3 > 0 passes, so item 3 (the end of the previous row) is
                        // highlighted. From 0, -1 > 0 fails and nothing happens.
                        if (selectedPosition % 4 == 0) {
                            if (selectedPosition - 1 > 0) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        highlightItem(selectedPosition - 1);
                                    }
                                }, 150);
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Fires only from the last column when a next item exists. For example,
                        // from 3 the check (3+1) % 4 == 0 passes, and with at least 5 items 4 <=
                        // size-1 also passes, so item 4 is highlighted.
                        if ((selectedPosition + 1) % 4 == 0) {
                            if (selectedPosition + 1 <= list.size() - 1) {
                                // The 150 ms delay matches the animation duration.
                                // selectedPosition is read when the runnable runs, not when the
                                // key is pressed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        highlightItem(selectedPosition + 1);
                                    }
                                }, 150);
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        }
        // Returns super's result even after scheduling a highlight, so default key handling still
        // runs.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * findViewHolderForAdapterPosition only returns a holder that is currently laid out. For an
     * off-screen position it returns null and nothing changes.
     */
    public void highlightItem(int position) {
        RecyclerView.ViewHolder viewHolder =
                recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder instanceof AllTypeAdapter.ViewHolder_Type) {
            AllTypeAdapter.ViewHolder_Type holder = (AllTypeAdapter.ViewHolder_Type) viewHolder;
            holder.focusFrame.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gray_square_bg));
            holder.rootLayout.startAnimation(scaleAnimation);
            holder.titleText.setSelected(true);
            // Requesting focus fires the item's focus listener, which sets selectedPosition to
            // this position and reapplies the same visuals.
            holder.focusFrame.requestFocus();
        }
    }

    // item布局
    public class AllTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(TypeAllActivity.this);
            View view = inflater.inflate(R.layout.alltype_item, parent, false);
            return new ViewHolder_Type(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            if (list == null) {
                return;
            }
            if (list.size() < 1) {
                return;
            }
            // These guards return before binding anything, so the holder keeps whatever it last
            // showed.
            if (position >= list.size()) return;
            // Gives item 0 the highlight visuals before any item has focus, without actually
            // requesting focus.
            if (position == 0 && selectedPosition == -1) {
                ViewHolder_Type holder_type = (ViewHolder_Type) holder;
                holder_type.focusFrame.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gray_square_bg));
                holder_type.rootLayout.startAnimation(scaleAnimation);
                holder_type.titleText.setSelected(true);
            }

            // item图片
            NetImageLoader.create(TypeAllActivity.this).loadBitmap(list.get(position).cover).into(((ViewHolder_Type) holder).coverImage);
            // item里面内容
            ((ViewHolder_Type) holder).titleText.setText(list.get(position).name);
            // 聚焦放大
            ((ViewHolder_Type) holder).focusFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // position is captured when the item is bound, so the recorded selection
                        // is whatever position this holder was last bound to.
                        selectedPosition = position;
                        ((ViewHolder_Type) holder).focusFrame.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gray_square_bg));
                        ((ViewHolder_Type) holder).rootLayout.startAnimation(scaleAnimation);
                        ((ViewHolder_Type) holder).titleText.setSelected(true);
                    } else {
                        ((ViewHolder_Type) holder).rootLayout.clearAnimation();
                        ((ViewHolder_Type) holder).titleText.setSelected(false);
                        ((ViewHolder_Type) holder).focusFrame.setBackgroundResource(0);
                    }
                }
            });

            // 点击播放视频，无权限时跳转支付页
            ((ViewHolder_Type) holder).focusFrame.setOnClickListener(new View.OnClickListener() {
                // Reads list at click time with the captured position. When canPlay() is true, the
                // id, name and url travel as "vid", "title" and "playpath" extras.
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if (StringUtils.canPlay()) {
                        intent.putExtra("vid", list.get(position).id);
                        intent.putExtra("title", list.get(position).name);
                        intent.putExtra("playpath", list.get(position).url);
                        intent.setClass(TypeAllActivity.this, VideoPlayActivity.class);
                    } else {
                        intent.setClass(TypeAllActivity.this, OttPayActivity.class);
                    }
                    startActivity(intent);
                }
            });


        }

        @Override
        public long getItemId(int position) {
            // Uses the adapter position as the id, which satisfies setHasStableIds only while list
            // order stays fixed.
            return position;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder_Type extends RecyclerView.ViewHolder {
            public RelativeLayout rootLayout;
            //点击事件
            public FrameLayout focusFrame;
            //封面
            public ImageView coverImage;
            //名称
            public TextView titleText;

            public ViewHolder_Type(View itemView) {
                super(itemView);
                rootLayout = (RelativeLayout) itemView.findViewById(R.id.ati_root);
                focusFrame = (FrameLayout) itemView.findViewById(R.id.ati_fl);
                coverImage = (ImageView) itemView.findViewById(R.id.ati_iv);
                titleText = (TextView) itemView.findViewById(R.id.ati_tv);
            }
        }

    }

}
