/*
 * Declares one callback, collapseFloatingActionButton, for implementers to act on.
 */
package com.dorrono.naoentreaki.interfaces;

public interface FloatingButtonActor {

    void collapseFloatingActionButton();
}
