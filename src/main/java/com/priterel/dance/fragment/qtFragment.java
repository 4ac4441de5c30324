/*
 * Home tab for index code "qt"; its items post focus value 700.
 */
package com.priterel.dance.fragment;

public class qtFragment extends TabFragment {
    public qtFragment() {
        super("qt", 7);
    }
}
