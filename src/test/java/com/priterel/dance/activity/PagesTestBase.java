package com.priterel.dance.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priterel.dance.AppTestBase;
import com.priterel.dance.core.MyApplication;
import com.priterel.dance.tv.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.time.Duration;

/**
 * The activity.* pages: the program started up to its device check (tv.MainActivity: free or not, the trial time),
 * then the intent that the page's caller builds (home tab item, menu tile, list click: same class and extras).
 * On a TV's screen (1280x720 dp).
 */
@Config(qualifiers = "w1280dp-h720dp-land")
public abstract class PagesTestBase extends AppTestBase {

    /** Starts the program until it opens the index page, after the device check; free: the stand-in marks the device free first. */
    protected static void startApp(boolean free) throws Exception {
        if (free) {
            serverPost("/stub/free?deviceid=" + URLEncoder.encode(Build.SERIAL, "UTF-8"));
        }
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        started(1);
    }

    /** The intent a caller builds for page cls (a class of com.priterel.dance.activity), extras as name, value pairs. */
    protected static Intent page(String cls, String... extras) {
        Intent intent = new Intent().setClassName(MyApplication.getInstance(), "com.priterel.dance.activity." + cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** Lets the clock (and the player with it) run on for the given time. */
    protected static void playFor(Duration d) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(d);
        runFor(200);
    }

    protected static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
