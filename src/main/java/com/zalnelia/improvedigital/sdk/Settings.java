/*
 * Plain holder for four app choices with no checks: each setter just stores its value. The flags
 * stay false and the consent string stays null until the app sets them. The tests show
 * ImproveDigitalAds.getSettings returning what was passed to initialize.
 */
package com.zalnelia.improvedigital.sdk;

/**
 * The app's consent and debug choices. Each request reads them when it is built.
 */
public class Settings {
    private boolean withUserConsent;
    /**
     * Stored as given, null and empty included.
     */
    private String gdprConsentString;
    private boolean debugModeEnabled;
    private boolean coppaCompliant;

    public boolean isWithUserConsent() {
        return withUserConsent;
    }

    public void setWithUserConsent(boolean withUserConsent) {
        this.withUserConsent = withUserConsent;
    }

    public String getGdprConsentString() {
        return gdprConsentString;
    }

    public void setGdprConsentString(String gdprConsentString) {
        this.gdprConsentString = gdprConsentString;
    }

    public boolean isDebugModeEnabled() {
        return debugModeEnabled;
    }

    public void setDebugModeEnabled(boolean debugModeEnabled) {
        this.debugModeEnabled = debugModeEnabled;
    }

    /** With COPPA on, requests carry no advertising id. */
    public boolean isCOPPACompliant() {
        return coppaCompliant;
    }

    public void setCOPPACompliant(boolean coppaCompliant) {
        this.coppaCompliant = coppaCompliant;
    }
}
