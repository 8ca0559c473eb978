/*
 * Hand-written in place of Hilt's generated key module for ThirdPartyHistoryViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks ThirdPartyHistoryViewModel as a Hilt view model.
 */
package thirdpartyhistory;

public final class ThirdPartyHistoryViewModelKey {
    private ThirdPartyHistoryViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
