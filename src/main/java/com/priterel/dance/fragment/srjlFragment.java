/*
 * Home tab for index code "srjl"; its items post focus value 400.
 */
package com.priterel.dance.fragment;

public class srjlFragment extends TabFragment {
    public srjlFragment() {
        super("srjl", 4);
    }
}
