/*
 * Hand-written in place of Hilt's generated key module for CommonWebViewViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks CommonWebViewViewModel as a Hilt view model.
 */
package webview;

public final class CommonWebViewViewModelKey {
    private CommonWebViewViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
