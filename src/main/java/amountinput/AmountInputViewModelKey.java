/*
 * Hand-written in place of Hilt's generated key module for AmountInputViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks AmountInputViewModel as a Hilt view model.
 */
package amountinput;

public final class AmountInputViewModelKey {
    private AmountInputViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
