/*
 * Single-method key hook; the boolean result reports whether the key was handled.
 */
package com.priterel.dance.fragment;

import android.view.KeyEvent;

/**
 * TabMainActivity 把按键转给当前页签
 */
public interface IFragmentBase {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
