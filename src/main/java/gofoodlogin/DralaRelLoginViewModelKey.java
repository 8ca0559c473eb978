/*
 * Hand-written in place of Hilt's generated key module for DralaRelLoginViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks DralaRelLoginViewModel as a Hilt view model.
 */
package gofoodlogin;

public final class DralaRelLoginViewModelKey {
    private DralaRelLoginViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
