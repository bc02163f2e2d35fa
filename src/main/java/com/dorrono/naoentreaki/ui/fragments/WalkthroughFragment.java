/*
 * Shows one walkthrough page: an image and an HTML-formatted text, both given as resource ids.
 * newInstance or setComponents stores the ids in fields and in the arguments Bundle, and
 * onCreateView reads them back from the arguments before filling the inflated layout.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrono.naoentreaki.R;

public class WalkthroughFragment extends Fragment {
    private int background;
    private int body;

    /**
     * Returns this so it can be chained after the constructor. Both values must be valid resource
     * ids, since onCreateView passes them straight to setImageResource and getString.
     */
    public WalkthroughFragment setComponents(int background, int body) {
        this.background = background;
        this.body = body;
        // Also kept in the arguments, which the system hands back to a page it recreates.
        Bundle args = new Bundle();
        args.putInt("background", background);
        args.putInt("body", body);
        setArguments(args);
        return this;
    }

    public static WalkthroughFragment newInstance(int background, int body) {
        return new WalkthroughFragment().setComponents(background, body);
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout frame = (RelativeLayout) inflater.inflate(R.layout.fragment_walkthrough, container, false);
        // The arguments take priority over the fields, so a page rebuilt without setComponents
        // still gets its ids.
        if (getArguments() != null) {
            background = getArguments().getInt("background");
            body = getArguments().getInt("body");
        }
        try {
            ImageView backgroundView = frame.findViewById(R.id.wt_background);
            TextView bodyView = frame.findViewById(R.id.wt_body);

            backgroundView.setImageResource(this.background);
            bodyView.setText(Html.fromHtml(getString(this.body)));
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        return frame;
    }
}
