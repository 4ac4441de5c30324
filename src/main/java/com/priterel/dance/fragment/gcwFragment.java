/*
 * Home tab for index code "gcw"; its items post focus value 100.
 */
package com.priterel.dance.fragment;

public class gcwFragment extends TabFragment {
    public gcwFragment() {
        super("gcw", 1);
    }
}
