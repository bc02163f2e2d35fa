/*
 * Takes the place of a content tab when the network is unavailable, showing the offline message
 * panel. Tapping the panel or calling refresh asks the host activity, cast to Retryable, to retry
 * the connection, but only when NetworkUtils reports it online. Any exception, including a host
 * that does not implement Retryable, is printed and ignored.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.interfaces.Retryable;
import com.dorrono.naoentreaki.util.NetworkUtils;

/**
 * Fragment para mostrar mensagem de dissionibilidade da rede
 *
 */
public class OfflineFragment extends RefreshableFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_recyclerview, container, false);
        swipeContainer.setColorSchemeResources(R.color.primary, R.color.accent, R.color.accent, R.color.primary_pressed);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(false);
            }
        });
        // The information layout is inflated on its own and returned as the fragment's view, with
        // its message set to the offline text.
        View errorView = inflater.inflate(R.layout.include_information, container, false);
        ((TextView)errorView.findViewById(R.id.info_message)).setText(R.string.offline_info);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Nothing happens while still offline; the next tap checks again.
                    if (NetworkUtils.isOnline(getActivity())) {
                        ((Retryable) getActivity()).retryConnection();}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        errorView.setVisibility(View.VISIBLE);
        return errorView;
    }

    @Override
    public void refresh() {
        try {
            if (NetworkUtils.isOnline(getActivity())) {
                ((Retryable) getActivity()).retryConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
