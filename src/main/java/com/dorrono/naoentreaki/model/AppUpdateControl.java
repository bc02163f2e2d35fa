/*
 * Plain holder pairing a mandatory-update flag with an app version string; ListTopic exposes one
 * read from its updateControl JSON key. Both values come from the constructor and can be replaced
 * through the setters.
 */
package com.dorrono.naoentreaki.model;

public class AppUpdateControl {

    private boolean mandatoryUpdate;
    private String appVersion;

    public AppUpdateControl(boolean mandatoryUpdate, String appVersion) {
        this.mandatoryUpdate = mandatoryUpdate;
        this.appVersion = appVersion;
    }

    public boolean isMandatoryUpdate() {
        return mandatoryUpdate;
    }

    public void setMandatoryUpdate(boolean mandatoryUpdate) {
        this.mandatoryUpdate = mandatoryUpdate;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
