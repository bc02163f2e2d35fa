/*
 * Pairs an auth string with a User. Both setters return this, so new
 * Authorized().setAuth(a).setUser(u) builds one in a single expression.
 */
package com.dorrono.naoentreaki.model;

public class Authorized {

    private String auth;
    private User user;

    public String getAuth() {
        return auth;
    }

    public Authorized setAuth(String auth) {
        this.auth = auth;
        return this;
    }

    public User getUser() {
        return user;
    }

    public Authorized setUser(User user) {
        this.user = user;
        return this;
    }
}
