/*
 * Lists previously watched videos in a three-column grid, with the most recently saved entry
 * first. onResume reloads the "history" list from SharedPreferencesUtil each time the screen
 * becomes visible, reverses it, refreshes the adapter and shows an empty-state image when there
 * are no entries. Clicking an item opens VideoPlayActivity with the stored id, name and url when
 * StringUtils.canPlay() allows it, otherwise OttPayActivity. The activity registers with EventBus
 * and BaseActivity in onCreate and unregisters from both in onDestroy.
 */
package com.priterel.dance.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.dance.R;
import com.priterel.dance.core.MyApplication;
import com.priterel.dance.leanback.recycle.RecyclerViewTV;
import com.priterel.dance.model.MsgEvent;
import com.priterel.dance.model.WatchHistoryModel;
import com.priterel.dance.utils.FileUtils;
import com.priterel.dance.utils.SharedPreferencesUtil;
import com.priterel.dance.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 观看历史页面
public class WatchHistoryActivity extends AppCompatActivity {
    public RecyclerViewTV recyclerView;
    public MVHistoryAdapter adapter;
    public ImageView emptyView;
    /**
     * Replaced on every onResume; the adapter reads this field directly rather than keeping its
     * own copy.
     */
    public List<WatchHistoryModel> historyList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registered here and unregistered in onDestroy, so the subscription lasts for the
        // activity's whole lifetime, not just while it is resumed.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_watch_history);
        emptyView = (ImageView) findViewById(R.id.watch_none);
        BaseActivity.getInstance().addActivity(this);
        recyclerView = (RecyclerViewTV) findViewById(R.id.history_recylist);
        GridLayoutManager layoutManager = new GridLayoutManager(this.getApplicationContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);
        adapter = new MVHistoryAdapter();
        recyclerView.setAdapter(adapter);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(MsgEvent msgEvent) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // 通过BaseActivity类，来管理Activity
        BaseActivity.getInstance().removeActivity(this);
    }

    // 点击遥控器按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            // Home exits the whole app through MyApplication and consumes the key by returning
            // true. Other keys fall through to default handling.
            case KeyEvent.KEYCODE_HOME:   //Home键
                MyApplication.getInstance().exitApp();
                return true;
            default:break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WatchHistoryActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WatchHistoryActivity");
        // Reloads from storage each time so entries added while another screen was open appear on
        // return. The in-place reverse puts the last stored entry at position 0.
        historyList = SharedPreferencesUtil.getList("history", WatchHistoryModel.class);
        Collections.reverse(historyList);
        adapter.notifyDataSetChanged();
        // The empty image shows only for a non-null list with zero entries, and its bitmap is
        // reloaded from the resource on each resume.
        if (historyList != null && historyList.size() == 0) {
            Bitmap mask = FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.watch_none);
            emptyView.setImageBitmap(mask);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    // item布局
    public class MVHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_history_item, parent, false);
            return new ViewHolder_History(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            ((ViewHolder_History) holder).titleText.setText("   " + historyList.get(position).v_name);

            // 点击
            ((ViewHolder_History) holder).itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The play-or-pay decision is made at click time. position was captured at
                    // bind time and indexes the current historyList.
                    if (StringUtils.canPlay()) {
                        Intent intent = new Intent();
                        intent.setClass(WatchHistoryActivity.this, VideoPlayActivity.class);
                        intent.putExtra("vid", historyList.get(position).v_id);
                        intent.putExtra("title", historyList.get(position).v_name);
                        intent.putExtra("playpath", historyList.get(position).v_url);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(WatchHistoryActivity.this, OttPayActivity.class));
                    }

                }
            });

            ((ViewHolder_History) holder).itemRoot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Toggles between two colour resources. Setting the title selected on focus
                    // and clearing it on blur lets the TextView's selected state follow the remote
                    // focus.
                    if (hasFocus) {
                        ((ViewHolder_History) holder).itemRoot.setBackgroundColor(getResources().getColor(R.color.collect));
                        ((ViewHolder_History) holder).titleText.setSelected(true);
                    } else {
                        ((ViewHolder_History) holder).itemRoot.setBackgroundColor(getResources().getColor(R.color.vinychoiabkg));
                        ((ViewHolder_History) holder).titleText.setSelected(false);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            // Follows historyList directly, so the count changes only after onResume swaps the
            // list and notifies the adapter.
            return historyList.size();
        }


        public class ViewHolder_History extends RecyclerView.ViewHolder {
            public RelativeLayout itemRoot;
            //标题
            public TextView titleText;

            public ViewHolder_History(View itemView) {
                super(itemView);
                itemRoot = (RelativeLayout) itemView.findViewById(R.id.history_item_root);
                titleText = (TextView) itemView.findViewById(R.id.history_item_title);
            }
        }
    }

}
