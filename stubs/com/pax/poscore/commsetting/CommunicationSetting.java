/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): how the app reaches a terminal; address() names the terminal it leads to.
 */
package com.pax.poscore.commsetting;

public abstract class CommunicationSetting {
    /** The terminal's address on this link, e.g. "192.168.1.20:10009" or "aidl". */
    public abstract String address();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + address() + ")";
    }
}
