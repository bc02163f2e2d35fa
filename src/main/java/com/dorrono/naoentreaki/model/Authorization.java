/*
 * Bean holding provider and access token strings, filled through setters after the empty
 * constructor. @NonNull only marks intent for tooling and adds no runtime null check.
 */
package com.dorrono.naoentreaki.model;

import android.support.annotation.NonNull;

public class Authorization {

    private String provider;
    private String accessToken;

    public Authorization() {
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(@NonNull String provider) {
        this.provider = provider;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(@NonNull String accessToken) {
        this.accessToken = accessToken;
    }
}
