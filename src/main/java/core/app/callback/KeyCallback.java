/*
 * Lets the dialog's owner intercept each key event, together with the current focus, before
 * ExitDialog's own handling.
 */
package core.app.callback;

import android.view.KeyEvent;
import android.view.View;

import mo.basis.view.ExitDialog;

/**
 * 对话框按键回调，返回true表示按键已处理
 */
public interface KeyCallback {

    boolean onKey(ExitDialog dialog, KeyEvent event, View focusView);
}
