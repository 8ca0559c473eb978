/*
 * Hand-written in place of Hilt's generated key module for AddDalneLorViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks AddDalneLorViewModel as a Hilt view model.
 */
package dalnelor;

public final class AddDalneLorViewModelKey {
    private AddDalneLorViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
