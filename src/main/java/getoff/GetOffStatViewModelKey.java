/*
 * Hand-written in place of Hilt's generated key module for GetOffStatViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks GetOffStatViewModel as a Hilt view model.
 */
package getoff;

public final class GetOffStatViewModelKey {
    private GetOffStatViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
