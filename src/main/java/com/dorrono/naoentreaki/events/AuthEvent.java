/*
 * Carries a single boolean logged flag, set at construction through setLogged and changeable
 * afterwards.
 */
package com.dorrono.naoentreaki.events;

public class AuthEvent {

    private boolean logged;

    public AuthEvent(boolean logged) {
        setLogged(logged);
    }

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }
}
