/*
 * Runs a TV main screen whose seven fragment pages sit in a pager and are switched by D-pad focus
 * rather than by touch. Seven invisible help views sit over the tab icons. When one of them gains
 * focus, onFocusChange selects the matching page, swaps the tab bitmaps and shows the indicator
 * strip. The pager's page listener then sets currentTab, moves the indicator and points
 * currentFragment at that page. Key events pass through dispatchKeyEvent and onKeyDown, which
 * throttle fast repeats, route Up presses by the last EventBus event type and hand other keys to
 * currentFragment. Back presses walk focus back to the first tab, and a second press within two
 * seconds exits.
 */
package com.priterel.dance.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.priterel.dance.R;
import com.priterel.dance.core.MyApplication;
import com.priterel.dance.fragment.IFragmentBase;
import com.priterel.dance.fragment.clwFragment;
import com.priterel.dance.fragment.dpwFragment;
import com.priterel.dance.fragment.etwFragment;
import com.priterel.dance.fragment.gcwFragment;
import com.priterel.dance.fragment.jscFragment;
import com.priterel.dance.fragment.qtFragment;
import com.priterel.dance.fragment.srjlFragment;
import com.priterel.dance.model.MsgEvent;
import com.priterel.dance.model.OttContext;
import com.priterel.dance.utils.CheckUpdateThread;
import com.priterel.dance.utils.DeviceUtils;
import com.priterel.dance.utils.FileUtils;
import com.priterel.dance.utils.SharedPreferencesUtil;
import com.priterel.dance.view.CustomViewPager;
import com.priterel.dance.view.TabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class TabMainActivity extends FragmentActivity implements View.OnFocusChangeListener, EasyPermissions.PermissionCallbacks {

    private CustomViewPager viewPager;
    /**
     * Holds the seven page fragments in pager order, index 0 to 6. TabPageAdapter reads pages
     * straight from this list.
     */
    private ArrayList fragments;
    private gcwFragment firstFragment;
    private clwFragment secondFragment;
    private dpwFragment thirdFragment;
    private srjlFragment fourthFragment;
    private etwFragment fifthFragment;
    private jscFragment sixthFragment;
    private qtFragment seventhFragment;
    /**
     * The page that receives forwarded key events in onKeyDown. It starts as firstFragment and is
     * then kept in step by onPageSelected.
     */
    private IFragmentBase currentFragment;
    TabStrip tabStrip;
    RelativeLayout rootLayout;
    private ImageView tabIcon1;
    private ImageView tabIcon2;
    private ImageView tabIcon3;
    private ImageView tabIcon4;
    private ImageView tabIcon5;
    private ImageView tabIcon6;
    private ImageView tabIcon7;
    View tab1Help;
    View tab2Help;
    View tab3Help;
    View tab4Help;
    View tab5Help;
    View tab6Help;
    View tab7Help;//七个虚拟焦点，用于焦点切换
    View vipHelp;//VIP设置的虚拟焦点，同上
    View moreHelp;
    ImageView vipFocusIcon,vipNormalIcon,moreFocusIcon,moreNormalIcon;
    TextView userNameView;
    /**
     * One-based tab number, so pager position 0 is tab 1. handleBackPress reads it to decide where
     * focus goes.
     */
    private int currentTab = 1;
    /**
     * When true, the next Back press clears it and skips handleBackPress once.
     */
    private boolean backKeyHandled = false;
    /**
     * Time of the last key that passed the 160 ms throttle in onKeyDown. Dropped keys do not
     * update it.
     */
    private long lastKeyTime = 0L;
    /**
     * Created and started on the first onResume, then reused, so the update check runs once per
     * activity instance.
     */
    CheckUpdateThread updateThread = null;
    /**
     * Set when the exit toast is shown. A Back press within 2000 ms of it exits the app.
     */
    private long lastBackPressTime;
    /**
     * Type of the most recent MsgEvent. Each event overwrites it, and DPAD_UP reads it to pick
     * which tab's help view takes focus.
     */
    private int currentEventType;
    Animation scaleUpAnimation, slideLeftAnimation, fadeInAnimation, fadeOutAnimation;

    public TabMainActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
            }
        };
    }

    /**
     * Filters keys before normal dispatch. Back key-down events go on to onKeyDown, which runs the
     * back logic. MEDIA_CLOSE key-downs are consumed here. HOME exits the app on any action, so it
     * never reaches onKeyDown. Every other event, including the Back key-up, takes the default
     * dispatch.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_CLOSE && event.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            MyApplication.getInstance().exitApp();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen and keep-screen-on are set before setContentView so the first layout already
        // uses the whole display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        new GsonBuilder().disableHtmlEscaping().create();
        setContentView(R.layout.activity_maintab);
        // Registers this activity with the shared activity list. onDestroy removes it again.
        BaseActivity.getInstance().addActivity(this);
        scaleUpAnimation = new ScaleAnimation(1.0f, 1.04f, 1.0f, 1.04f,  ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleUpAnimation.setDuration(150L);
        scaleUpAnimation.setFillAfter(true);
        scaleUpAnimation.setFillBefore(false);
        slideLeftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideLeftAnimation.setDuration(500L);
        slideLeftAnimation.setFillAfter(true);
        fadeInAnimation = new AlphaAnimation(0.0f,1.0f);
        fadeInAnimation.setDuration(600L);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setFillBefore(false);
        fadeOutAnimation = new AlphaAnimation( 1.0f,0.0f);
        fadeOutAnimation.setDuration(600L);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setFillBefore(false);

        // Asks for the runtime permissions before the views are wired. The answer arrives later
        // through onRequestPermissionsResult.
        requestPermissions();
        // Needed so onEventBusEvent receives MsgEvents. onDestroy unregisters it.
        EventBus.getDefault().register(this);

        ImageView mainbkg = (ImageView)findViewById(R.id.iv_mainbkg);
        rootLayout = (RelativeLayout)findViewById(R.id.tabmain_root);
        tabStrip = (TabStrip)findViewById(R.id.tab);
        vipFocusIcon = (ImageView)findViewById(R.id.main_vipfocus);
        vipNormalIcon = (ImageView)findViewById(R.id.main_vipnormal);
        ImageView loginfocusicon = (ImageView)findViewById(R.id.main_loginfocus);
        ImageView loginnormalicon = (ImageView)findViewById(R.id.main_login_normal);
        ImageView searchfocusicon = (ImageView)findViewById(R.id.main_searchfocus);
        ImageView searchnormalicon = (ImageView)findViewById(R.id.main_search_normal);
        moreFocusIcon = (ImageView)findViewById(R.id.main_morefocus);
        moreNormalIcon = (ImageView)findViewById(R.id.main_more);
        ImageView userviplevelimg = (ImageView)findViewById(R.id.iv_vip);
        RelativeLayout usercontainer = (RelativeLayout)findViewById(R.id.fl_usercontent);
        ImageView userImg = (ImageView)findViewById(R.id.iv_usericon);
        userNameView = (TextView)findViewById(R.id.tv_username);
        // A TextView only runs marquee scrolling while it is selected, so selecting it lets a long
        // user name scroll when the layout sets marquee ellipsizing.
        userNameView.setSelected(true);

        vipHelp = findViewById(R.id.main_vip_help);
        tab1Help = findViewById(R.id.main_tab_help);
        tab2Help = findViewById(R.id.main_tab2_help);
        tab3Help = findViewById(R.id.main_tab3_help);
        tab4Help = findViewById(R.id.main_tab4_help);
        tab5Help = findViewById(R.id.main_tab5_help);
        tab6Help = findViewById(R.id.main_tab6_help);
        tab7Help = findViewById(R.id.main_tab7_help);
        View loginHelp = findViewById(R.id.main_login_help);
        moreHelp = findViewById(R.id.main_more_help);
        // The More button's focus art is switched in onFocusChange. Setting its Up target to
        // itself keeps focus on it when Up is pressed.
        moreHelp.setOnFocusChangeListener(this);
        moreHelp.setNextFocusUpId(R.id.main_more_help);
        View searchHelp = findViewById(R.id.main_search);

        vipHelp.setOnFocusChangeListener(this);
        tabIcon1 = (ImageView)findViewById(R.id.main_view1);
        tabIcon2 = (ImageView)findViewById(R.id.main_view2);
        tabIcon3 = (ImageView)findViewById(R.id.main_view3);
        tabIcon4 = (ImageView)findViewById(R.id.main_view4);
        tabIcon5 = (ImageView)findViewById(R.id.main_view5);
        tabIcon6 = (ImageView)findViewById(R.id.main_view6);
        tabIcon7 = (ImageView)findViewById(R.id.main_view7);
        // Tab 1 starts with its focused art and the rest with normal art. This matches what
        // onFocusChange draws when tab1Help takes focus at the end of onCreate.
        tabIcon1.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab1f));
        tabIcon2.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab2n));
        tabIcon3.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab3n));
        tabIcon4.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab4n));
        tabIcon5.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab5n));
        tabIcon6.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab6n));
        tabIcon7.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab7n));

        tab1Help.setOnFocusChangeListener(this);
        tab2Help.setOnFocusChangeListener(this);
        tab3Help.setOnFocusChangeListener(this);
        tab4Help.setOnFocusChangeListener(this);
        tab5Help.setOnFocusChangeListener(this);
        tab6Help.setOnFocusChangeListener(this);
        tab7Help.setOnFocusChangeListener(this);


        // Pointing Up at themselves keeps focus from leaving these two icons upward.
        tabIcon2.setNextFocusUpId(R.id.main_view2);
        tabIcon3.setNextFocusUpId(R.id.main_view3);
        viewPager = (CustomViewPager)findViewById(R.id.viewPager);
        viewPager.setScanScroll(false);
        // The add order below fixes the pager index of each fragment and must match the position
        // cases in onPageSelected and the setCurrentItem calls in onFocusChange.
        fragments= new ArrayList();
        firstFragment = new gcwFragment();
        secondFragment = new clwFragment();
        thirdFragment = new dpwFragment();
        fourthFragment = new srjlFragment();
        fifthFragment = new etwFragment();
        sixthFragment = new jscFragment();
        seventhFragment = new qtFragment();
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        fragments.add(thirdFragment);
        fragments.add(fourthFragment);
        fragments.add(fifthFragment);
        fragments.add(sixthFragment);
        fragments.add(seventhFragment);
        TabPageAdapter adapter= new TabPageAdapter(this.getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Setting an adapter does not fire onPageSelected for the first page, so the starting
        // fragment is assigned by hand.
        currentFragment = firstFragment;

        // Turns each pager position into activity state: currentTab becomes position plus 1, the
        // indicator slides to a fixed x offset in dp converted to pixels for this screen, and
        // currentFragment takes that page. For example, position 3 gives tab 4 and an indicator at
        // 765 dp. Positions 0, 1, 4 and 5 also record a Umeng analytics event.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int i, float v, int i1) { }
            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        currentTab = 1;
                        tabStrip.moveIndicatorTo(DeviceUtils.dpToPx(TabMainActivity.this, 110));
                        currentFragment = firstFragment;
                        MobclickAgent.onEvent(getApplicationContext(), "TAB_GCW");
                        break;
                    case 1:
                        currentTab = 2;
                        tabStrip.moveIndicatorTo(DeviceUtils.dpToPx(TabMainActivity.this, 290));
                        currentFragment = secondFragment;
                        MobclickAgent.onEvent(getApplicationContext(), "TAB_CLW");
                        break;
                    case 2:
                        currentTab = 3;
                        tabStrip.moveIndicatorTo(DeviceUtils.dpToPx(TabMainActivity.this, 510));
                        currentFragment = thirdFragment;
                        break;
                    case 3:
                        currentTab = 4;
                        tabStrip.moveIndicatorTo(DeviceUtils.dpToPx(TabMainActivity.this, 765));
                        currentFragment = fourthFragment;
                        break;
                    case 4:
                        currentTab = 5;
                        tabStrip.moveIndicatorTo(DeviceUtils.dpToPx(TabMainActivity.this, 965));
                        currentFragment = fifthFragment;
                        MobclickAgent.onEvent(getApplicationContext(), "TAB_ETW");
                        break;
                    case 5:
                        currentTab = 6;
                        tabStrip.moveIndicatorTo(DeviceUtils.dpToPx(TabMainActivity.this, 1145));
                        currentFragment = sixthFragment;
                        MobclickAgent.onEvent(getApplicationContext(), "TAB_JS");
                        break;
                    case 6:
                        currentTab = 7;
                        tabStrip.moveIndicatorTo(DeviceUtils.dpToPx(TabMainActivity.this, 1303));
                        currentFragment = seventhFragment;
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Clicking the VIP help view logs an analytics event and opens the payment screen.
        vipHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                MobclickAgent.onEvent(getApplicationContext(), "BTN_PAY_TOP");
                startActivity(new Intent(TabMainActivity.this, OttPayActivity.class));
            }
        });

        moreHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(TabMainActivity.this, MenuActivity.class);
                startActivity(intent);
            }
        });

        // vipFocusIcon shows both states of the VIP button. It starts with the normal art and
        // onFocusChange swaps in the focused art.
        vipFocusIcon.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.main_vipnormal1));
        // The indicator is placed by hand because page 0 is already current, and selecting it
        // again does not fire onPageSelected.
        tabStrip.moveIndicatorTo(DeviceUtils.dpToPx(TabMainActivity.this, 110));
        // Focusing tab1Help runs the tab 1 branch of onFocusChange, which shows the strip and
        // keeps page 0 selected.
        tab1Help.requestFocus();
    }

    /**
     * Serves the activity's pre-built fragments to the pager. Each position always maps to the
     * same instance that the activity's fields reference.
     */
    public class TabPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public TabPageAdapter(FragmentManager fm, List<Fragment> fragList) {
            super(fm);
            this.fragmentList = fragList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * Left empty so the base class never detaches a page that scrolls out of range. All seven
         * fragments keep their views after their first visit.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
        }
    }

    /**
     * Requests storage, location and phone-state permissions together with request code 123. The
     * dialog appears only when at least one of the four is not yet granted. Any exception is
     * printed and the method returns normally.
     */
    public final void requestPermissions()
    {
        try
        {
            String[] perms = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE" };
            if (!EasyPermissions.hasPermissions(this, perms))
                EasyPermissions.requestPermissions(this, "为了保证应用正常运行，需要申请 存储权限", 123, perms);
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
    {
        EasyPermissions.somePermissionPermanentlyDenied(this, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms)
    {
    }

    /**
     * Passes the result to EasyPermissions so it can call onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onDestroy()
    {
        // Unregistering before the activity is torn down stops EventBus from delivering events to
        // a destroyed activity.
        EventBus.getDefault().unregister(this);
        BaseActivity.getInstance().removeActivity(this);
        super.onDestroy();
    }
    /**
     * Delivered on the main thread, so it can safely touch the views. Every event overwrites
     * currentEventType for the next DPAD_UP press, and event type 9999 also exits the app at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(MsgEvent event)
    {
        currentEventType = event.getEventType();
        if (currentEventType == 9999) {
            MyApplication.getInstance().exitApp();
        }
    }
    /**
     * Updates the More button, the VIP button and the seven tab help views as focus moves between
     * them. A focused tab help view shows the indicator strip, selects its page, which fires
     * onPageSelected when the page changes, and draws the focused bitmap on its own icon with
     * normal bitmaps on the other six. Losing focus hides the strip, so it shows only while one of
     * the tab help views holds focus.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int id = view.getId();
        if (id == R.id.main_more_help) {
            if (hasFocus) {
                moreFocusIcon.setVisibility(View.VISIBLE);
                moreNormalIcon.setVisibility(View.GONE);

            } else {
                moreFocusIcon.setVisibility(View.GONE);
                moreNormalIcon.setVisibility(View.VISIBLE);

            }
        }else if (id == R.id.main_vip_help) {
            // Both focus states use vipFocusIcon and only change its bitmap, so the normal VIP
            // view stays hidden after the first focus change.
            vipFocusIcon.setVisibility(View.VISIBLE);
            vipNormalIcon.setVisibility(View.GONE);
            if (hasFocus) {
                vipFocusIcon.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.main_vipfocus));
            } else {
                vipFocusIcon.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.main_vipnormal1));
            }
        } else if (id == R.id.main_tab_help) {
            if (hasFocus) {
                tabStrip.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0);
                tabIcon1.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab1f));
                tabIcon2.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab2n));
                tabIcon3.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab3n));
                tabIcon4.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab4n));
                tabIcon5.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab5n));
                tabIcon6.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab6n));
                tabIcon7.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab7n));
            }
            else {
                tabStrip.setVisibility(View.GONE);
            }
        } else if (id == R.id.main_tab2_help) {
            if (hasFocus) {
                tabStrip.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(1);
                tabIcon1.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab1n));
                tabIcon2.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab2f));
                tabIcon3.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab3n));
                tabIcon4.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab4n));
                tabIcon5.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab5n));
                tabIcon6.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab6n));
                tabIcon7.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab7n));
            }
            else {
                tabStrip.setVisibility(View.GONE);
            }
        } else if (id == R.id.main_tab3_help) {
            if (hasFocus) {
                tabStrip.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(2);
                tabIcon1.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab1n));
                tabIcon2.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab2n));
                tabIcon3.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab3f));
                tabIcon4.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab4n));
                tabIcon5.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab5n));
                tabIcon6.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab6n));
                tabIcon7.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab7n));
            }
            else {
                tabStrip.setVisibility(View.GONE);
            }
        } else if (id == R.id.main_tab4_help) {
            if (hasFocus) {
                tabStrip.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(3);
                tabIcon1.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab1n));
                tabIcon2.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab2n));
                tabIcon3.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab3n));
                tabIcon4.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab4f));
                tabIcon5.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab5n));
                tabIcon6.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab6n));
                tabIcon7.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab7n));
            }
            else {
                tabStrip.setVisibility(View.GONE);
            }
        } else if (id == R.id.main_tab5_help) {
            if (hasFocus) {
                tabStrip.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(4);
                // Turns off clipping so content near the right tabs can draw outside its parent's
                // bounds. Nothing here turns it back on.
                rootLayout.setClipToPadding(false);
                rootLayout.setClipChildren(false);
                tabIcon1.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab1n));
                tabIcon2.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab2n));
                tabIcon3.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab3n));
                tabIcon4.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab4n));
                tabIcon5.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab5f));
                tabIcon6.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab6n));
                tabIcon7.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab7n));
            }
            else {
                tabStrip.setVisibility(View.GONE);
            }
        } else if (id == R.id.main_tab6_help) {
            if (hasFocus) {
                tabStrip.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(5);
                rootLayout.setClipToPadding(false);
                rootLayout.setClipChildren(false);
                tabIcon1.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab1n));
                tabIcon2.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab2n));
                tabIcon3.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab3n));
                tabIcon4.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab4n));
                tabIcon5.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab5n));
                tabIcon6.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab6f));
                tabIcon7.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab7n));
            }
            else {
                tabStrip.setVisibility(View.GONE);
            }
        }
        else if (id == R.id.main_tab7_help) {
            if (hasFocus) {
                tabStrip.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(6);
                rootLayout.setClipToPadding(false);
                rootLayout.setClipChildren(false);
                tabIcon1.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab1n));
                tabIcon2.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab2n));
                tabIcon3.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab3n));
                tabIcon4.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab4n));
                tabIcon5.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab5n));
                tabIcon6.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab6n));
                tabIcon7.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.tab7f));
            }
            else {
                tabStrip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each of these focus methods moves focus to one tab's help view. That runs the matching
     * branch of onFocusChange, which selects the page and redraws the tab icons.
     */
    public void focusTab2Help() {
        tab2Help.requestFocus();
    }

    public void focusTab3Help() {
        tab3Help.requestFocus();
    }

    public void focusTab4Help() {
        tab4Help.requestFocus();
    }

    public void focusTab5Help() {
        tab5Help.requestFocus();
    }

    public void focusTab6Help() {
        tab6Help.requestFocus();
    }

    public void focusTab7Help() {
        tab7Help.requestFocus();
    }

    public void focusTab1Help() {
        tab1Help.requestFocus();
    }

    /**
     * Consuming every long press stops the framework from running its own long-press handling.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        return true;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        long currentTime;
        // Only the first key-down of a Back press is handled here. Auto-repeats fall through to
        // the throttle below and are treated like ordinary keys.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (backKeyHandled) {
                backKeyHandled = false;
            } else {
                handleBackPress();
            }
            if (currentFragment != null) {
                boolean result = currentFragment.onKeyDown(keyCode,event);
                if (!result) {

                }
            }
            // Back is always consumed here, so the default Back handling never finishes the
            // activity.
            return true;
        }
        // Ignore keys repeated faster than 160 ms
        currentTime = System.currentTimeMillis();
        // For example, with presses at 0, 100 and 200 ms, the one at 100 ms is dropped because 100
        // is less than 160. The one at 200 ms is accepted because it is measured from 0, the last
        // accepted press.
        if (currentTime - lastKeyTime < 160L) {
            return true;
        }
        lastKeyTime = currentTime;
        // Up moves focus to the tab help view matching the last event type: 100 goes to tab 1 and
        // so on up to 700 for tab 7. Any other value leaves focus alone. The key then continues to
        // the forwarding below.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            switch (currentEventType) {
                case 100:
                    tab1Help.requestFocus();
                    break;
                case 200:
                    tab2Help.requestFocus();
                    break;
                case 300:
                    tab3Help.requestFocus();
                    break;
                case 400:
                    tab4Help.requestFocus();
                    break;
                case 500:
                    tab5Help.requestFocus();
                    break;
                case 600:
                    tab6Help.requestFocus();
                    break;
                case 700:
                    tab7Help.requestFocus();
                    break;
            }
        }

        // Down resets the VIP button to its normal art.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            vipFocusIcon.setVisibility(View.VISIBLE);
            vipNormalIcon.setVisibility(View.GONE);
                vipFocusIcon.setImageBitmap(FileUtils.loadRawBitmap(this, R.drawable.main_vipnormal1));
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            Intent intent = new Intent(this, MenuActivity.class);
            startActivity(intent);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_CLOSE) {

            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            MyApplication.getInstance().exitApp();
            return true;
        } else {
            // The current fragment sees the key first, and the activity's default handling then
            // runs.
            if (currentFragment != null){
                boolean result = currentFragment.onKeyDown(keyCode,event);
                if (!result) {
                    return super.onKeyDown(keyCode,event);
                } else {
                    return super.onKeyDown(keyCode,event);
                }
            }
        }
        // Reached only when currentFragment is null.
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Called on every resume, but startUpdateCheck creates the thread only once.
        startUpdateCheck();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState)
    {
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Once more than 2000 ms have passed since the last exit prompt, Back steps focus backward. On
     * tabs 2 to 7 the first press focuses that tab's help view, and a press while it is focused
     * jumps to tab 1 and page 0. These return without prompting. On tab 1 the press focuses
     * tab1Help if needed, shows the exit toast and stamps the time. A press within 2000 ms of that
     * stamp exits from any tab. For example, on tab 3 with tab3Help focused: Back goes to tab 1,
     * the next Back shows the toast, and a third Back within 2 s exits.
     */
    public void handleBackPress() {
        long now = System.currentTimeMillis();
        long lastTime = this.lastBackPressTime;
        int tab = currentTab;

        // The time window is checked before the tab, so the first press after launch, measured
        // against 0, always takes this branch.
        if (now - lastTime > 2000L) {
            if (tab == 1) {
                if (!tab1Help.hasFocus()) {
                    tab1Help.requestFocus();
                }
            }
            if (tab == 2) {
                if (tab2Help.hasFocus()) {
                    tab1Help.requestFocus();
                    viewPager.setCurrentItem(0);
                } else {
                    tab2Help.requestFocus();
                }
                return;
            } else if (tab == 3) {
                if (tab3Help.hasFocus()) {
                    tab1Help.requestFocus();
                    viewPager.setCurrentItem(0);
                } else {
                    tab3Help.requestFocus();
                }
                return;
            } else if (tab == 4) {
                if (tab4Help.hasFocus()) {
                    tab1Help.requestFocus();
                    viewPager.setCurrentItem(0);
                } else {
                    tab4Help.requestFocus();
                }
                return;
            } else if (tab == 5) {
                if (tab5Help.hasFocus()) {
                    tab1Help.requestFocus();
                    viewPager.setCurrentItem(0);
                } else {
                    tab5Help.requestFocus();
                }
                return;
            } else if (tab == 6) {
                if (tab6Help.hasFocus()) {
                    tab1Help.requestFocus();
                    viewPager.setCurrentItem(0);
                } else {
                    tab6Help.requestFocus();
                }
                return;
            } else if (tab == 7) {
                if (tab7Help.hasFocus()) {
                    tab1Help.requestFocus();
                    viewPager.setCurrentItem(0);
                } else {
                    tab7Help.requestFocus();
                }
                return;
            }

            // The stored value picks which app title is added to the "press again to exit" text.
            // Values other than 0, 1 or 2 show no toast but still start the exit window.
            int type = (Integer) SharedPreferencesUtil.get("tvname", 0);
            if (type == 0) {
                Toast.makeText(getApplicationContext(), "再按一次退出" + " 聚会跳广场舞", Toast.LENGTH_SHORT).show();
            } else if (type == 1) {
                Toast.makeText(getApplicationContext(), "再按一次退出" + " 家庭娱乐厅", Toast.LENGTH_SHORT).show();
            } else if (type == 2) {
                Toast.makeText(getApplicationContext(), "再按一次退出" + " 舞蹈广场", Toast.LENGTH_SHORT).show();
            }
            lastBackPressTime = System.currentTimeMillis();
            return;
        } else {
            // Resets the stored playing position to "0" before exiting.
            SharedPreferencesUtil.put("currplayingpos", "0");
            MyApplication.getInstance().exitApp();
        }
    }

    /**
     * Passes the app info from the shared OttContext bean to a CheckUpdateThread and starts it.
     * The null check limits this to one thread per activity instance.
     */
    public final void startUpdateCheck() {
        if(updateThread == null) {
            updateThread = new CheckUpdateThread(this, OttContext.getInstance().getOttBean().getAppInfo());
            updateThread.start();
        }
    }

}
