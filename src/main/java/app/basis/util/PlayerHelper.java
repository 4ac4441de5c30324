/*
 * Only writes its construction arguments and the key codes it receives as debug log lines, and it
 * does not store the activity passed in.
 */
package app.basis.util;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * 首页小窗口播放的辅助类(首页按 reserve 创建，接收首页的按键)。
 * 小窗口播放器本身由 IndexActivity 的 initMediaPlayerInView 创建，这里只记录日志。
 */
public class PlayerHelper {

    public PlayerHelper(Activity activity, String reserve, String pageId) {
        Logger.debug(PlayerHelper.class.getName(), "PlayerHelper() pageId=" + pageId + ",reserve=" + reserve);
    }

    public void onKeyEvent(KeyEvent event) {
        Logger.debug(PlayerHelper.class.getName(), "onKeyEvent() keyCode=" + event.getKeyCode());
    }
}
