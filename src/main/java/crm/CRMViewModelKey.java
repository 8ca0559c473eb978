/*
 * Hand-written in place of Hilt's generated key module for CRMViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks CRMViewModel as a Hilt view model.
 */
package crm;

public final class CRMViewModelKey {
    private CRMViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
