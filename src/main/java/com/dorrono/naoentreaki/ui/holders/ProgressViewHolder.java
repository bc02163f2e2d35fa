package com.dorrono.naoentreaki.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.dorrono.naoentreaki.R;

/**
 * The loading row that ProgressAdapter shows at the end of a list.
 */
public class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public ProgressViewHolder(View view) {
        super(view);
        progressBar = view.findViewById(R.id.progress_bar);
    }
}
