// Stand-in for the Facebook SDK's sign-in result: the access token of the account signed in.
package com.facebook.login;

public class LoginResult {
    private final String accessToken;

    LoginResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
