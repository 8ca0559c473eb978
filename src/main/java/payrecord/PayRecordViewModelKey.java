/*
 * Hand-written in place of Hilt's generated key module for PayRecordViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks PayRecordViewModel as a Hilt view model.
 */
package payrecord;

public final class PayRecordViewModelKey {
    private PayRecordViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
