/*
 * Shows a three-item menu (watch history, settings, about) built for directional-key navigation.
 * When an icon gains focus, its surrounding layout scales up, the icon switches to its focused
 * bitmap, and the layout is recorded in focusedView; losing focus reverses all three. onKeyDown
 * uses focusedView to look for a neighbour in the pressed direction and shakes the layout at an
 * edge. While AnimationHelper reports a shake running, further arrow keys are blocked. Clicks log
 * an analytics event and open the matching screen. The activity registers with EventBus and the
 * shared activity list in onCreate and unregisters in onDestroy.
 */
package com.priterel.dance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priterel.dance.R;
import com.priterel.dance.core.MyApplication;
import com.priterel.dance.model.MsgEvent;
import com.priterel.dance.utils.FileUtils;
import com.priterel.dance.view.AnimationHelper;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MenuActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener{
    /**
     * One animation instance is shared by all three layouts and is started on whichever one gains
     * focus.
     */
    public Animation scaleAnimation;

    public ImageView recentIcon;
    public ImageView settingIcon;
    public ImageView aboutIcon;

    public LinearLayout recentLayout;
    public LinearLayout settingLayout;
    public LinearLayout aboutLayout;

    /**
     * Holds the layout around the focused icon, or null when no icon has focus. onFocusChange sets
     * it and onKeyDown reads it for the edge check.
     */
    public View focusedView;
    /**
     * Holds the result of the last focus search. It is only tested for null and is never used to
     * move focus in this class.
     */
    public View nextFocusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉Activity上面的状态条
        setContentView(R.layout.activity_menu);
        BaseActivity.getInstance().addActivity(this);
        EventBus.getDefault().register(this);

        // Grows to 104% on both axes around the view's centre in 150 ms. fillAfter keeps the
        // larger size until clearAnimation, so a layout 250 pixels wide ends at 260.
        scaleAnimation = new ScaleAnimation(1.0f, 1.04f, 1.0f, 1.04f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(150);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillBefore(false);

        recentIcon = findViewById(R.id.fl_menu_1);
        settingIcon = findViewById(R.id.fl_menu_2);
        aboutIcon = findViewById(R.id.fl_menu_3);

        recentLayout = findViewById(R.id.ll_menu_1);
        settingLayout = findViewById(R.id.ll_menu_2);
        aboutLayout = findViewById(R.id.ll_menu_3);

        // Listeners sit on the icons, not the layouts, so onFocusChange and onClick switch on icon
        // ids and map each one to its layout.
        recentIcon.setOnFocusChangeListener(this);
        settingIcon.setOnFocusChangeListener(this);
        aboutIcon.setOnFocusChangeListener(this);

        recentIcon.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        aboutIcon.setOnClickListener(this);

        // Sets the initial unfocused bitmaps; onFocusChange reloads the normal or focused bitmap
        // on every change after that.
        recentIcon.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.watchhistory_normal));
        settingIcon.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.setup_normal));
        aboutIcon.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.aboutus_normal));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        focusedView = null;
        EventBus.getDefault().unregister(this);
        AnimationHelper.shakeHorizontally(focusedView);
        AnimationHelper.shakeVertically(focusedView);
        BaseActivity.getInstance().removeActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(MsgEvent event) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so the analytics page time covers only the visible
        // period.
        MobclickAgent.onPageEnd("MenuActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MenuActivity");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // HOME is checked first, so it exits the app before any arrow handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            MyApplication.getInstance().exitApp();
            return true;
        }
        // Arrow handling applies only to down events; anything else falls through to default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // All four arrow cases follow one pattern. While any shake is running, the key is
            // consumed so a new shake cannot start mid-animation. When nothing is focused, or a
            // neighbour exists, the key falls through to default handling so focus can move
            // normally. Otherwise the focused layout shakes and the key is consumed. Up and down
            // shake vertically; left and right shake horizontally.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (AnimationHelper.horizontalShaking) {
                        return  true;
                    }

                    // Both flags are checked, so a running horizontal shake also blocks up and
                    // down presses, and the reverse.
                    if (AnimationHelper.verticalShaking) {
                        return  true;
                    }

                    // A null focusedView, for example right after a focus loss, skips the edge
                    // check entirely.
                    if (focusedView == null) {
                        break;
                    }

                    // The search starts from the recorded layout, not from the icon that holds
                    // focus.
                    nextFocusView = focusedView.focusSearch(View.FOCUS_UP);

                    if (nextFocusView != null) {
                        break;
                    } else {
                        // Nothing lies above, so the layout shakes to show the edge and the key is
                        // not passed on.
                        AnimationHelper.shakeVertically(focusedView);
                    }

                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (AnimationHelper.horizontalShaking) {
                        return  true;
                    }

                    if (AnimationHelper.verticalShaking) {
                        return  true;
                    }

                    if (focusedView == null) {
                        break;
                    }

                    nextFocusView = focusedView.focusSearch(View.FOCUS_DOWN);

                    if (nextFocusView != null) {
                        break;
                    }  else {
                        // Nothing lies below, so the layout shakes vertically and the key is
                        // consumed.
                        AnimationHelper.shakeVertically(focusedView);
                    }

                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (AnimationHelper.horizontalShaking) {
                        return  true;
                    }

                    if (AnimationHelper.verticalShaking) {
                        return  true;
                    }

                    if (focusedView == null) {
                        break;
                    }

                    nextFocusView = focusedView.focusSearch(View.FOCUS_LEFT);

                    if (nextFocusView != null) {
                        break;
                    }  else {
                        // Nothing lies to the left, so the layout shakes horizontally and the key
                        // is consumed.
                        AnimationHelper.shakeHorizontally(focusedView);
                    }

                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (AnimationHelper.horizontalShaking) {
                        return  true;
                    }

                    if (AnimationHelper.verticalShaking) {
                        return  true;
                    }

                    if (focusedView == null) {
                        break;
                    }

                    nextFocusView = focusedView.focusSearch(View.FOCUS_RIGHT);

                    if (nextFocusView != null) {
                        break;
                    }  else {
                        // Nothing lies to the right, so the layout shakes horizontally and the key
                        // is consumed.
                        AnimationHelper.shakeHorizontally(focusedView);
                    }

                    return  true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each icon id pairs with one layout and one normal/focused bitmap pair. On a gain,
        // focusedView is set, the shared scale starts and the focused bitmap shows. On a loss,
        // focusedView is cleared, the scale is dropped and the normal bitmap returns.
        switch (v.getId()) {
            case R.id.fl_menu_1:
                if (hasFocus) {
                    focusedView = recentLayout;
                    recentLayout.startAnimation(scaleAnimation);
                    recentIcon.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.watchhistory_focus1));
                } else {
                    // Cleared on loss, so onKeyDown skips the edge check until another icon
                    // reports focus.
                    focusedView = null;
                    // clearAnimation drops the fillAfter state and returns the layout to its
                    // normal size.
                    recentLayout.clearAnimation();
                    recentIcon.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.watchhistory_normal));

                }
                break;
            case R.id.fl_menu_2:
                if (hasFocus) {
                    focusedView = settingLayout;
                    settingLayout.startAnimation(scaleAnimation);
                    settingIcon.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.setup_focus));
                } else {
                    focusedView = null;
                    settingLayout.clearAnimation();
                    settingIcon.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.setup_normal));
                }
                break;
            case R.id.fl_menu_3:
                if (hasFocus) {
                    focusedView = aboutLayout;
                    aboutLayout.startAnimation(scaleAnimation);
                    aboutIcon.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.aboutus_focus));
                } else {
                    focusedView = null;
                    aboutLayout.clearAnimation();
                    aboutIcon.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.aboutus_normal));
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // Each click logs an event id named for its item, then starts the matching screen.
        switch (v.getId()) {
            case R.id.fl_menu_1:
                MobclickAgent.onEvent(getApplicationContext(), "BTN_MORE_RECENT");
                intent = new Intent(getApplicationContext(), WatchHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.fl_menu_2:
                MobclickAgent.onEvent(getApplicationContext(), "BTN_MORE_SETTING");
                intent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.fl_menu_3:
                MobclickAgent.onEvent(getApplicationContext(), "BTN_MORE_ABOUT");
                intent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
                break;

        }
    }
}
