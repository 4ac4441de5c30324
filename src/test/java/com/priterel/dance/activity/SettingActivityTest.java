/*
 * Tests the settings page: four settings whose choices show check marks and are kept across
 * launches, and the resize mode the stored choice gives the player. It also checks clearing the
 * picture cache, both on internal storage and with external storage mounted and writable.
 * checked() reads the marks into a digit string, and pictureCache() fills the cache with a known
 * 4096-byte file.
 */
package com.priterel.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.priterel.dance.R;
import com.priterel.dance.core.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class SettingActivityTest extends PagesTestBase {
    /**
     * One clickable row per setting, in the same order as CHECKS: ll_1_2 is choice 1 of the first
     * setting, ll_2_3 choice 2 of the second, and so on.
     */
    private static final int[] ROWS = {R.id.ll_1_2, R.id.ll_2_3, R.id.ll_4_2, R.id.ll_5_2};
    /**
     * The check-mark views of each setting in choice order; a view's index in its row is the digit
     * checked() writes.
     */
    private static final int[][] CHECKS = {{R.id.iv_1_1, R.id.iv_1_2}, {R.id.iv_2_1, R.id.iv_2_2, R.id.iv_2_3},
            {R.id.iv_4_1, R.id.iv_4_2}, {R.id.iv_5_1, R.id.iv_5_2, R.id.iv_5_3}};

    /** The page the menu's second tile opens. */
    private static SettingActivity settings() throws Exception {
        return (SettingActivity) launch(page("SettingActivity"));
    }

    /** Which choice of each setting shows its check mark. */
    private static String checked(SettingActivity a) {
        // Appends the index of each visible mark, setting by setting; with one mark per setting
        // this gives four digits.
        StringBuilder s = new StringBuilder();
        for (int[] row : CHECKS) {
            for (int i = 0; i < row.length; i++) {
                if (a.findViewById(row[i]).getVisibility() == View.VISIBLE) {
                    s.append(i);
                }
            }
        }
        return s.toString();
    }

    @Test
    public void eachChoiceIsStoredShownCheckedOnReturnAndTheRatioReachesThePlayer() throws Exception {
        SettingActivity a = settings();
        assertEquals("0000", checked(a));
        for (int row : ROWS) {
            a.findViewById(row).performClick();
        }
        // The clicks chose choices 1, 2, 1 and 1, hence "1211" in place of the first-choice
        // "0000".
        assertEquals("1211", checked(a));
        a.finish();
        // A new activity shows the same marks, so they come from what was stored, not from the
        // finished one.
        assertEquals("1211", checked(settings()));

        // A player launched after these choices fills its frame, RESIZE_MODE_FILL.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, play("101", "最炫民族风").playerView.getResizeMode());
    }

    /** Glide's picture cache, with one picture of 4 kB in it. */
    private static File pictureCache() throws Exception {
        // The folder name is the one Glide uses for its disk cache under the app's cache
        // directory.
        File glide = new File(MyApplication.getInstance().getCacheDir(), "image_manager_disk_cache");
        glide.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(glide, "picture"))) {
            // 4096 zero bytes, so the label's size must read 4.x kB.
            out.write(new byte[4096]);
        }
        return glide;
    }

    @Test
    public void clearCacheShowsTheCacheSizeAndEmptiesIt() throws Exception {
        File glide = pictureCache();
        SettingActivity a = settings();
        TextView label = a.findViewById(R.id.tv_set_clear);
        assertTrue(label.getText().toString().matches("清除缓存\\(4\\.\\d+ kB\\)"));
        a.findViewById(R.id.ll_3_1).performClick();
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
        assertEquals("清除缓存", label.getText().toString());
        assertFalse(new File(glide, "picture").exists());
        // A new launch reads the size again and shows the label with no size, so the folder really
        // is empty.
        assertEquals("清除缓存", settings().clearCacheTextView.getText().toString());

        // the same with the external storage mounted and the app allowed to write there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted and write permission granted, the cache is refilled and the same
        // steps run on a new activity.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pictureCache();
        SettingActivity b = settings();
        assertTrue(b.clearCacheTextView.getText().toString().matches("清除缓存\\(4\\.\\d+ kB\\)"));
        b.findViewById(R.id.ll_3_1).performClick();
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(glide, "picture").exists());
        assertEquals("清除缓存", settings().clearCacheTextView.getText().toString());
    }
}
