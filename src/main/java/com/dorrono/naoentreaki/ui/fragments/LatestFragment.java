/*
 * Lists the newest posts: PostsListFragment sends "novos" as the fetch type and logs requests
 * under "latest", through one shared instance.
 */
package com.dorrono.naoentreaki.ui.fragments;

/**
 * Fragmento que lista os posts mais recentes
 *
 */
public class LatestFragment extends PostsListFragment {
    private static final LatestFragment INSTANCE = new LatestFragment();

    public static LatestFragment getInstance() {
        return INSTANCE;
    }

    @Override
    String getFetchType() {
        return "novos";
    }

    @Override
    String getLogType() {
        return "latest";
    }
}
