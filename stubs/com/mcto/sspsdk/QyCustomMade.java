/*
 * Stand-in for the IQY (iQIYI) ad SDK, written for this project from its callers.
 */
package com.mcto.sspsdk;

/** The app's answers to the SDK's privacy questions. */
public abstract class QyCustomMade {

    public boolean alist() {
        return false;
    }

    public String getOaid() {
        return "";
    }

    public String getDevAndroidId() {
        return "";
    }

    public boolean isCanUsePhoneIMEI() {
        return false;
    }

    public boolean isCanUsePhoneAndroidId() {
        return false;
    }

    public boolean isCanUsePhoneMacAddress() {
        return false;
    }

    public boolean isCanUsePhoneWifiSSID() {
        return false;
    }

    public String getDevMac() {
        return "";
    }

    public String getWifiSSID() {
        return "";
    }

    public QyLocation getQyLocation() {
        return null;
    }

    public String getDevImei() {
        return "";
    }

    public String getPersonalAdSwitch() {
        return "1";
    }

    public String getAdxAdSwitch() {
        return "0";
    }

    public boolean canUseNotification() {
        return false;
    }

    public boolean canListeningBackground() {
        return false;
    }
}
