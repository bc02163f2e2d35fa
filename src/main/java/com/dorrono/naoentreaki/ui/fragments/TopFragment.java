/*
 * Supplies "top" as both the fetch type and the log type to the shared post-list base, and hands
 * out one shared instance.
 */
package com.dorrono.naoentreaki.ui.fragments;

public class TopFragment extends PostsListFragment {
    private static final TopFragment INSTANCE = new TopFragment();
    public static TopFragment getInstance() {
        return INSTANCE;
    }

    @Override
    String getFetchType() {
        return "top";
    }

    @Override
    String getLogType() {
        return "top";
    }
}
