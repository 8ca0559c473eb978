/*
 * Hand-written in place of Hilt's generated key module for VeltaLiaBackgroundViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks VeltaLiaBackgroundViewModel as a Hilt view model.
 */
package grabfoodpoll;

public final class VeltaLiaBackgroundViewModelKey {
    private VeltaLiaBackgroundViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
