/*
 * Declares one callback, retryConnection, that implementers run to retry.
 */
package com.dorrono.naoentreaki.interfaces;

public interface Retryable {
    void retryConnection();
}
