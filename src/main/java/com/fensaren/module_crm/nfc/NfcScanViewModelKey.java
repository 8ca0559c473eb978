/*
 * Hand-written in place of Hilt's generated key module for NfcScanViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks NfcScanViewModel as a Hilt view model.
 */
package com.fensaren.module_crm.nfc;

public final class NfcScanViewModelKey {
    private NfcScanViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
