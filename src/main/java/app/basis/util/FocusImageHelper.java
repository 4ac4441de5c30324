/*
 * Shows focus on list rows and on the action icons inside them. A row gets a checked background
 * while focused, and an icon gets a type-specific drawable whose selected state follows focus.
 */
package app.basis.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mo.basis.activity.R;

/**
 * 列表行及行内操作图标的焦点状态显示
 */
public class FocusImageHelper {
    private static FocusImageHelper instance = null;

    public static synchronized FocusImageHelper getInstance() {
        if (instance == null) {
            instance = new FocusImageHelper();
        }
        return instance;
    }

    /**
     * 行获得焦点时显示选中背景
     */
    public void setLayoutFocus(RelativeLayout layout, boolean focused) {
        if (focused) {
            layout.setBackgroundResource(R.drawable.layout_checked);
        } else {
            // Passing null clears the background entirely rather than restoring one from the
            // layout.
            layout.setBackgroundDrawable(null);
        }
    }

    /**
     * 操作图标：1播放，2删除，3收藏，6试播(tplay)，7重播；图标按焦点状态显示
     */
    public void setImageFocus(Context context, ImageView icon, int iconType, boolean focused) {
        // Type 2 maps to the delete drawable and type 3 to collect. Every other value, including
        // 1, 6 and 7, gets the play drawable.
        switch (iconType) {
            case 2:
                icon.setImageResource(R.drawable.action_delete_bg);
                break;
            case 3:
                icon.setImageResource(R.drawable.action_collect_bg);
                break;
            default:
                icon.setImageResource(R.drawable.action_play_bg);
                break;
        }
        // Focus is expressed through the view's selected state rather than through a different
        // resource, so the chosen drawable decides how focus looks.
        icon.setSelected(focused);
    }
}
