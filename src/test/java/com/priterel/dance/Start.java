package com.priterel.dance;

import android.app.Activity;
import android.content.Intent;

import com.priterel.dance.tv.IndexActivity;
import com.priterel.dance.tv.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (mvn test -Dtest=Start): starts the launcher activity against the stand-in server
 * and follows the screens into the index page, printing what each one shows.
 */
public class Start extends AppTestBase {
    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + System.getProperty("dance.server"));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        show(screen);
        // Follows each activity the app starts until the index page; followStarted fails if no
        // activity is started in time.
        while (!(screen instanceof IndexActivity)) {
            screen = followStarted();
            show(screen);
        }
        // Gives the index page 3 s to load its content before the last print.
        runFor(3000);
        show(screen);
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getName() + ": "
                + texts(screen.getWindow().getDecorView()));
    }
}
