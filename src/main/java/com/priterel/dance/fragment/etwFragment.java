/*
 * Home tab for index code "etw"; its items post focus value 500.
 */
package com.priterel.dance.fragment;

public class etwFragment extends TabFragment {
    public etwFragment() {
        super("etw", 5);
    }
}
