/*
 * Holds the topic list and the app update control read by Gson from the data and updateControl
 * keys. It offers a lookup by title and a copy of all titles in list order.
 */
package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListTopic {

    @SerializedName("data")
    private List<Topic> topics;
    @SerializedName("updateControl")
    private AppUpdateControl updateControl;

    public List<Topic> getTopics() {
        return topics;
    }

    public Topic findTopicByTitle(String title) {
        // Scans linearly and returns null when nothing matches; topics must be non-null. Only the
        // argument is trimmed, and stored titles are compared with case-sensitive equals, so an
        // argument with extra spaces matches a stored title without them, but a stored title with
        // spaces never matches.
        Iterator<Topic> iterator = topics.iterator();
        while (iterator.hasNext()) {
            Topic topic = iterator.next();
            if (topic.getTitle().equals(title.trim())) {
                return topic;
            }
        }
        return null;
    }

    public ArrayList<String> topicTitles() {
        ArrayList<String> topicTitles = new ArrayList<>();
        // The result keeps the order of topics; null titles are copied as null.
        for (Topic topic : topics) topicTitles.add(topic.getTitle());
        return topicTitles;
    }

    public AppUpdateControl getUpdateControl() {
        return updateControl;
    }

    public void setUpdateControl(AppUpdateControl updateControl) {
        this.updateControl = updateControl;
    }
}
