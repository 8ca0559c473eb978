/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the terminal the app runs on, reached through its AIDL service.
 */
package com.pax.poscore.commsetting;

public class AidlSetting extends CommunicationSetting {
    public static final String ADDRESS = "aidl";

    @Override
    public String address() {
        return ADDRESS;
    }
}
