/*
 * Hand-written in place of Hilt's generated key module for MainViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks MainViewModel as a Hilt view model.
 */
package mainui;

public final class MainViewModelKey {
    private MainViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
