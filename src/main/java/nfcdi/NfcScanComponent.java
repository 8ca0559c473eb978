/*
 * Hand-written in place of Hilt's generated entry point: Hilt_NfcScanActivity has the activity graph inject an NfcScanActivity through it.
 */
package nfcdi;

import com.fensaren.module_crm.nfc.NfcScanActivity;

public interface NfcScanComponent {
    void inject(NfcScanActivity target);
}
