/*
 * Shows the application's topic titles in a plain ListView built in code. The adapter is filled
 * from the shared topics list when the view is created. An observer registered on that list
 * refills it on a full change, an insertion or a removal; range changes and moves are ignored. A
 * tap passes the tapped row and its title to the host activity, which must implement
 * TopicInterface. The observer is removed in onDestroyView.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.databinding.ObservableArrayList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.interfaces.TopicInterface;
import com.dorrono.naoentreaki.model.Topic;
import com.dorrono.naoentreaki.util.adapters.ObservableChangeCallbackAdapter;

/**
 * Lists the application's topics by title. A tap hands the title to the host's TopicInterface,
 * and the list follows the topics as they load.
 */
public class TopicsFragment extends Fragment {

    private ArrayAdapter<String> mAdapter;

    /**
     * Kept in a field so the same instance can be removed in onDestroyView. Each callback rebuilds
     * the whole list instead of applying only the changed range.
     */
    private final ObservableChangeCallbackAdapter<ObservableArrayList<Topic>> mTopicsObserver = new ObservableChangeCallbackAdapter<ObservableArrayList<Topic>>() {
        @Override
        public void onChanged(ObservableArrayList<Topic> sender) {
            fill(sender);
        }

        @Override
        public void onItemRangeInserted(ObservableArrayList<Topic> sender, int positionStart, int itemCount) {
            fill(sender);
        }

        @Override
        public void onItemRangeRemoved(ObservableArrayList<Topic> sender, int positionStart, int itemCount) {
            fill(sender);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((TopicInterface) getActivity()).onTopicClicked(view, mAdapter.getItem(position));
            }
        });

        // Filling before registering shows topics that have already loaded; later loads arrive
        // through the observer.
        fill(NaoEntreAkiApplication.getTopics());
        NaoEntreAkiApplication.registerTopicsObserver(mTopicsObserver);
        return listView;
    }

    @Override
    public void onDestroyView() {
        NaoEntreAkiApplication.getTopics().removeOnListChangedCallback(mTopicsObserver);
        super.onDestroyView();
    }

    private void fill(ObservableArrayList<Topic> topics) {
        // Clearing first means a refill never duplicates titles, and an empty topics list leaves
        // an empty list.
        mAdapter.clear();
        for (Topic topic : topics) {
            mAdapter.add(topic.getTitle());
        }
    }
}
