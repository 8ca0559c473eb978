/*
 * Renders one tip percentage option of a lazy list. The percentage string is scaled by the price
 * accuracy multiplier and given to the bill view model as a "percent" tip, which returns an
 * amount. That amount is shown formatted beside the percentage, and the click handler receives it.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import fee.FeeCalculator
import app.common.util.PriceFormatter

class TipsPercentageItemContent(
    private val items: List<Any?>,
    private val billViewModel: BillViewModel,
    private val calculatorViewModel: CalculatorViewModel,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Each item must be a String that parses as a decimal, or the cast or toBigDecimal throws.
        val percentage = items[index] as String
        // toLong drops any fraction: with a multiplier of 100, "12.345" becomes 1234.
        var tipAmount = billViewModel.applyTipValue(
            "percent",
            FeeCalculator.multiply(
                percentage.toBigDecimal(),
                PriceFormatter.accuracyMultiplierBigDecimal
            ).toLong().toString()
        )
        // The option is selected only on an exact string match, so "12.5" and "12.50" differ.
        TipsDialogPercentageItemEntry(
            percentage = "$percentage%",
            percentAmount = PriceFormatter.formatCurrency(tipAmount),
            isSelected = billViewModel.tipInput.value == percentage,
            onClick = TipPercentageClick(
                billViewModel = billViewModel,
                percentage = percentage,
                calculatorViewModel = calculatorViewModel,
                amount = tipAmount,
            ),
        )
    }
}
