/*
 * Hand-written in place of Hilt's generated key module for SpecialDiscountViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks SpecialDiscountViewModel as a Hilt view model.
 */
package specialdiscount;

public final class SpecialDiscountViewModelKey {
    private SpecialDiscountViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
