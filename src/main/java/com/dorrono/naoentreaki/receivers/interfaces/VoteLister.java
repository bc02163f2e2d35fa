/*
 * Callback contract that reports, with one boolean, whether loading the user's votes succeeded.
 */
package com.dorrono.naoentreaki.receivers.interfaces;

public interface VoteLister {
    void listVotes(boolean success);
}
