/*
 * Stand-in for the iMin device SDK's com.imin.library.IminSDKManager (the SDK is not served by the
 * registry this project builds from). opencashBox kicks the cash drawer wired into an iMin POS
 * terminal; this machine has no such drawer, so the call fails the way it does on a device without
 * one, and callers handle it as they do there.
 */
package com.imin.library;

public final class IminSDKManager {
    private IminSDKManager() {
    }

    public static void opencashBox() {
        throw new IllegalStateException("No iMin cash drawer on this device");
    }
}
