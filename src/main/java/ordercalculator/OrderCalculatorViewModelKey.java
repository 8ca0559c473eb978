/*
 * Hand-written in place of Hilt's generated key module for OrderCalculatorViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks OrderCalculatorViewModel as a Hilt view model.
 */
package ordercalculator;

public final class OrderCalculatorViewModelKey {
    private OrderCalculatorViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
