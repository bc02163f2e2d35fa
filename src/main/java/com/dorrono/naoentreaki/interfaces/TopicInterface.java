/*
 * Callback that receives the clicked view and the topic title string.
 */
package com.dorrono.naoentreaki.interfaces;

import android.view.View;

public interface TopicInterface {
    void onTopicClicked(View v, String topicTitle);
}
