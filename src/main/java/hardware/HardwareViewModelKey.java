/*
 * Hand-written in place of Hilt's generated key module for HardwareViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks HardwareViewModel as a Hilt view model.
 */
package hardware;

public final class HardwareViewModelKey {
    private HardwareViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
