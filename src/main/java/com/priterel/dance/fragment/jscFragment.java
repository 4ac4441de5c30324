/*
 * Home tab for index code "jsc"; its items post focus value 600.
 */
package com.priterel.dance.fragment;

public class jscFragment extends TabFragment {
    public jscFragment() {
        super("jsc", 6);
    }
}
