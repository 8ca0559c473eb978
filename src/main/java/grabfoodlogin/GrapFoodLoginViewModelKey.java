/*
 * Hand-written in place of Hilt's generated key module for GrapFoodLoginViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks GrapFoodLoginViewModel as a Hilt view model.
 */
package grabfoodlogin;

public final class GrapFoodLoginViewModelKey {
    private GrapFoodLoginViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
