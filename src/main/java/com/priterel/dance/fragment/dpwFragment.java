/*
 * Home tab for index code "dpw"; its items post focus value 300.
 */
package com.priterel.dance.fragment;

public class dpwFragment extends TabFragment {
    public dpwFragment() {
        super("dpw", 3);
    }
}
