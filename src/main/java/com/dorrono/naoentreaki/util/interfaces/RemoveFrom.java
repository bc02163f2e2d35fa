/*
 * Declares a one-method contract for removing a given child object.
 */
package com.dorrono.naoentreaki.util.interfaces;

public interface RemoveFrom {
    /**
     * The parameter is typed Object, so any child type is accepted.
     */
    void removeChild(Object child);
}
