/*
 * Home tab for index code "clw"; its items post focus value 200.
 */
package com.priterel.dance.fragment;

public class clwFragment extends TabFragment {
    public clwFragment() {
        super("clw", 2);
    }
}
