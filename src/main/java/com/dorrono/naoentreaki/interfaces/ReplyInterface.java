package com.dorrono.naoentreaki.interfaces;

import android.view.View;

import com.dorrono.naoentreaki.model.Reply;

/**
 * Callbacks from reply views: start a nested reply under a reply, or start editing one.
 */
public interface ReplyInterface{
    void onNestedReplyClicked(View v, String replyId, String mention);
    void setEditing(Reply reply);
}
