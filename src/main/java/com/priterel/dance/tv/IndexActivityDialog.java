/*
 * Adds Back-key exit handling and pop-up dialogs on top of the media play layer. dispatchKeyEvent
 * tracks Back releases in backPressCount: with an exit dialog id set it shows that dialog;
 * otherwise, in backExitMode 1, it shows a toast and raises the count so the next Back release
 * finishes the activity. A release of any other key resets the count. loadEntryDialog reads a
 * dialog id and a cancel flag from a reserve string and shows that entry dialog once, through
 * createDialog.
 */
package com.priterel.dance.tv;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import app.basis.util.ViewUtil;
import app.basis.util.Logger;
import mo.basis.view.ExitDialog;
import core.app.callback.KeyCallback;

public class IndexActivityDialog extends IndexActivityMediaPlay {
    /**
     * Id of the entry dialog already shown; while non-zero, loadEntryDialog shows no other.
     */
    private int lastDialogId = 0;
    private int exitDialogId = 0;
    /**
     * Starts true; a reserve with tkc=1 turns it false, and nothing here sets it back.
     */
    private boolean dialogCancelable = true;
    private ExitDialog exitDialog = null;
    /**
     * Mode 1 turns on the press-twice exit; other values leave Back to the exit dialog or the
     * superclass.
     */
    private int backExitMode = 0;
    /**
     * 0 means idle, 1 means the exit dialog was shown, and 2 means the next Back release finishes
     * the activity.
     */
    private int backPressCount = 0;
    private ClearCountHandler clearCountHandler = null;
    private int clearCountDelay = 0;

    public IndexActivityDialog() {
        // 对话框按键回调，创建后未保存引用
        new KeyCallback(){
            @Override
            public boolean onKey(ExitDialog dialog, KeyEvent event,
                                 View focusView) {
                try {
                    Logger.debug(getClass().getName(), "进入:onDispath()");
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            // With the exit dialog shown in mode 1 (count 1), a Back release moves
                            // the count to 2 and shows the toast, so the next Back finishes; any
                            // other key release resets the count.
                            if (backExitMode == 1 && backPressCount == 1) {
                                sendClearCountHandler();
                                backPressCount++;
                                Toast.makeText(IndexActivityDialog.this, "再按一次退出应用",
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            clearBackCount();
                        }
                    }
                } catch (Exception e) {
                    Logger.error(getClass().getName(), "FullScreenDialogCallback()异常"
                            + e.getMessage());
                }
                return false;
            }
        };
    }

    /**
     * Resets the count and cancels any pending message 1.
     */
    private void clearBackCount() {
        try {
            Logger.debug(getClass().getName(), "进入:clearBackCount()");
            backPressCount = 0;
            if (clearCountHandler != null) {
                clearCountHandler.removeMessages(1);
            }
        } catch (Exception e) {
            Logger.error(getClass().getName(), "clearBackCount()异常" + e.getMessage());
        }
    }

    /**
     * Re-arms message 1 with clearCountDelay; a delay of 0 only cancels the pending message and
     * schedules nothing.
     */
    private void sendClearCountHandler() {
        try {
            Logger.debug(getClass().getName(), "进入:sendClearCountHandler()");
            if (clearCountHandler != null) {
                clearCountHandler.removeMessages(1);
                if (clearCountDelay != 0) {
                    clearCountHandler.sendEmptyMessageDelayed(1, clearCountDelay);
                }
            }
        } catch (Exception e) {
            Logger.error(getClass().getName(), "FullScreenDialogCallback()异常"
                    + e.getMessage());
        }
    }

    private class ClearCountHandler extends Handler {
    }

    /**
     * Returns null without creating anything when dialogId is 0 or negative; with show false the
     * dialog is returned unshown for the caller to display.
     */
    public ExitDialog createDialog(int dialogId, boolean show, boolean cancelable,
                                   KeyCallback callback){
        if (dialogId > 0) {
            ExitDialog dialog = new ExitDialog(IndexActivityDialog.this, dialogId,
                    R.drawable.drawable_menu_fouce,cancelable,callback);
            if(show){
                dialog.show();
            }
            return dialog;
        } else {
            return null;
        }
    }


    /**
     * 根据reserve参数弹出进入对话框
     */
    public void loadEntryDialog(String reserve) {
        Logger.debug(getClass().getName(),
                "进入:getEntryDialogData()");
        if (reserve != null && reserve.length() > 1) {
            try {
                // The reserve is split into key/value pairs on '&' (escaped for the regex); tkid
                // gives the dialog id and tkc=1 makes the dialog non-cancelable.
                Bundle bundle = ViewUtil.parseParams(reserve, "\\&");
                if (bundle != null) {
                    int entryDialogId = 0;
                    if (bundle.getString("tkid") != null) {
                        // A non-numeric tkid throws; the catch logs it and no dialog appears.
                        entryDialogId = Integer.parseInt(bundle.getString("tkid"));

                    }
                    String canCancel = bundle.getString("tkc");
                    if (canCancel != null && canCancel.equalsIgnoreCase("1")) {
                        dialogCancelable = false;
                    }
                    // The dialog is shown only once per activity, because lastDialogId records the
                    // first id shown.
                    if (lastDialogId == 0 && entryDialogId != 0) {
                        // 弹出进入对话框
                        createDialog(entryDialogId,true,dialogCancelable,null);
                        lastDialogId = entryDialogId;
                    }
                } else {
                    Logger.error(getClass().getName(), "reserve bundle=null");
                }
            } catch (Exception e) {
                Logger.error(getClass().getName(),
                        "getEntryDialogData()异常:" + e.getMessage());
            }
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            Logger.debug(getClass().getName(), "dispatchKeyEvent()  action="
                    + event.getAction() + " ,keyCode=" + event.getKeyCode());
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // Checked first, so a Back release with the count at 2 finishes the activity
                    // whatever the dialog settings are, and super.dispatchKeyEvent is skipped.
                    if (backPressCount >= 2) {
                        finish();
                        return false;
                    }
                    if (exitDialogId != 0) {
                        showExitDialog();
                        // In mode 1, the first Back opens the dialog and sets the count to 1, so
                        // the dialog's key callback can move it to 2.
                        if (backExitMode == 1) {
                            backPressCount = 1;
                        }
                        return true;
                    } else if (backExitMode == 1) {
                        sendClearCountHandler();
                        backPressCount = 2;
                        Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_LONG).show();
                        return true;
                    }
                } else {
                    clearBackCount();
                }

            }
        } catch (Exception e) {
            Logger.error(getClass().getName(), "dispatchKeyEvent()异常" + e.getMessage());
        }
        // Reached by every event not consumed above, including after an exception, so the
        // superclass still handles it.
        return super.dispatchKeyEvent(event);
    }




    void showExitDialog() {
        try {
            Logger.debug(getClass().getName(), "进入:showExitDialog()");
            // Does nothing while exitDialog is null.
            if (exitDialog != null) {
                exitDialog.show();
            }
        } catch (Exception e) {
            Logger.error(getClass().getName(),
                    "showExitDialog()异常:" + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
