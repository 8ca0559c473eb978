/*
 * Hand-written in place of Hilt's generated key module for DiscountListViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks DiscountListViewModel as a Hilt view model.
 */
package discount;

public final class DiscountListViewModelKey {
    private DiscountListViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
