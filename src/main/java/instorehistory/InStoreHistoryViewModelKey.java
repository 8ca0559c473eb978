/*
 * Hand-written in place of Hilt's generated key module for InStoreHistoryViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks InStoreHistoryViewModel as a Hilt view model.
 */
package instorehistory;

public final class InStoreHistoryViewModelKey {
    private InStoreHistoryViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
