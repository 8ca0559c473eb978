/*
 * Hand-written in place of Hilt's generated key module for FenveTixViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks FenveTixViewModel as a Hilt view model.
 */
package fenvetix;

public final class FenveTixViewModelKey {
    private FenveTixViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
