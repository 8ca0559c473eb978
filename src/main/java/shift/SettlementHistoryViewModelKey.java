/*
 * Hand-written in place of Hilt's generated key module for SettlementHistoryViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks SettlementHistoryViewModel as a Hilt view model.
 */
package shift;

public final class SettlementHistoryViewModelKey {
    private SettlementHistoryViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
