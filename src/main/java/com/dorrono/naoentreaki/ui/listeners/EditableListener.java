/*
 * Callbacks for removing a reply row, either by its holder or by its position, and for handing
 * over a reply to edit.
 */
package com.dorrono.naoentreaki.ui.listeners;

import android.support.v7.widget.RecyclerView;

import com.dorrono.naoentreaki.model.Reply;

public interface EditableListener {
    void remove(RecyclerView.ViewHolder viewHolder);
    void remove(int position);
    void setEditing(Reply reply);
}
