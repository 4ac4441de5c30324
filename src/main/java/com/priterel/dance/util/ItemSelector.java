/*
 * Splits a list into two halves, the first taking the extra item when the count is odd: 5 items
 * give group 0 indices 0 to 2 and group 1 indices 3 to 4.
 */
package com.priterel.dance.util;

import core.app.bean.UiItem;

import java.util.List;

/**
 * 换一批：把列表分成前后两组，按组号(0/1)取其中一组
 */
public class ItemSelector {

    public List<UiItem> select(List<UiItem> items, int group) {
        int half = (items.size() + 1) / 2;
        // Any group other than 0 returns the second half; both halves are subList views of the
        // given list.
        return group == 0 ? items.subList(0, half) : items.subList(half, items.size());
    }
}
