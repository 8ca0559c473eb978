/*
 * Hand-written in place of Hilt's generated key module for GalneZaListViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks GalneZaListViewModel as a Hilt view model.
 */
package galneza;

public final class GalneZaListViewModelKey {
    private GalneZaListViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
