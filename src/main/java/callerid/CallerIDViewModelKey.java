/*
 * Hand-written in place of Hilt's generated key module for CallerIDViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks CallerIDViewModel as a Hilt view model.
 */
package callerid;

public final class CallerIDViewModelKey {
    private CallerIDViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
