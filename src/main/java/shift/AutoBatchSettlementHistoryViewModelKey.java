/*
 * Hand-written in place of Hilt's generated key module for AutoBatchSettlementHistoryViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks AutoBatchSettlementHistoryViewModel as a Hilt view model.
 */
package shift;

public final class AutoBatchSettlementHistoryViewModelKey {
    private AutoBatchSettlementHistoryViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
