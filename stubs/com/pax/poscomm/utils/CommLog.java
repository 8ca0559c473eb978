/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the SDK's log, written to the device log.
 */
package com.pax.poscomm.utils;

public final class CommLog {
    private CommLog() {
    }

    public static void v(String msg) {
        System.out.println("POSLink: " + msg);
    }
}
