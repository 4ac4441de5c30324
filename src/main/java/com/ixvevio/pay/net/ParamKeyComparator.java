/*
 * Sorts strings by compareToIgnoreCase; compare casts both arguments to String, so any other
 * element type throws ClassCastException.
 */
package com.ixvevio.pay.net;

import java.util.Comparator;

/**
 * 参数比较器: 忽略大小写按字典正序排序
 */
public final class ParamKeyComparator implements Comparator {

    public int compareKeys(String a, String b) {
        return a.compareToIgnoreCase(b);
    }

    @Override
    public int compare(Object a, Object b) {
        return compareKeys((String) a, (String) b);
    }
}
