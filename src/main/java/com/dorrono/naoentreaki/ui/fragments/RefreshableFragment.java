/*
 * Base for fragments their host can reload; only refresh is required, and the other hooks default
 * to doing nothing or returning null.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.support.v4.app.Fragment;

import com.dorrono.naoentreaki.model.ListPost;

public abstract class RefreshableFragment extends Fragment {
    public abstract void refresh();

    public void scrollToTop() {}

    public void remove(String id) {}

    public void clear() {}

    public ListPost getListPost() {
        return null;
    }
}
