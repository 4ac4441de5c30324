/*
 * Album grid adapter that behaves like VideoAdapter and adds only one rule: the PageLoader it
 * receives is never null.
 */
package com.priterel.dance.adapter;

import android.content.Context;

import app.basis.util.PageLoader;
import core.app.bean.AlbumItem;

import java.util.ArrayList;

/**
 * 专辑网格：每格按专辑的设计尺寸创建，控件由 PageLoader 创建并保存 AlbumItem(UiItem)
 */
public class AlbumAdapter extends VideoAdapter {
    /**
     * loader 为 null 时使用新的 PageLoader
     */
    public AlbumAdapter(Context context, ArrayList<AlbumItem> albums, PageLoader loader) {
        super(context, albums, loader != null ? loader : new PageLoader());
    }
}
