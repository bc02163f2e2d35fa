package com.dorrono.naoentreaki.util.adapters;

import android.databinding.ObservableList;

/**
 * A list change callback that does nothing on each change, so callers override only the changes
 * they care about.
 */
public class ObservableChangeCallbackAdapter<T extends ObservableList> extends ObservableList.OnListChangedCallback<T> {

    @Override
    public void onChanged(T sender) {
    }

    @Override
    public void onItemRangeChanged(T sender, int positionStart, int itemCount) {
    }

    @Override
    public void onItemRangeInserted(T sender, int positionStart, int itemCount) {
    }

    @Override
    public void onItemRangeMoved(T sender, int fromPosition, int toPosition, int itemCount) {
    }

    @Override
    public void onItemRangeRemoved(T sender, int positionStart, int itemCount) {
    }
}
