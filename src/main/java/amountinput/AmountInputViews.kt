/*
 * Compose layouts for amount entry: one fixed-height row that lays out numberList and then
 * specialList, and one row of percentage buttons. Each percentage button turns its ratio into a
 * tip on a given amount and passes the result to the view model.
 */
package amountinput

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.common.util.PriceFormatter
import app.format.MoneyFormatter

import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.module_checkout.view_model.AmountInputViewModel

import fee.FeeCalculator

/**
 * The two lists share one 276dp-tall row, placed left to right, and only specialList receives
 * onCheckoutClick.
 */
@Composable
fun AmountInputView(amountInputViewModel: AmountInputViewModel, onCheckoutClick: (Long) -> Unit) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(276.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) { numberList(amountInputViewModel); specialList(amountInputViewModel, onCheckoutClick) }
}

@Composable
fun AmountRatiosInputView(
    amount: Long,
    ratios: List<String>,
    amountInputViewModel: AmountInputViewModel,
) {
    // Each ratio string becomes an equal-width button whose label is the string with "%" added, so
    // "15" shows as "15%". On click, the ratio is scaled by the price accuracy multiplier and
    // truncated to a Long. It is then sent as a "percent" tip with the amount and the current
    // currency setting. The result is applied, and then entering is switched off. A ratio that is
    // not numeric makes toBigDecimal throw.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(48.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) { ratios.forEach { tip -> numberItem(modifier = Modifier.weight(1f), title = "$tip%", onClick = {
        amountInputViewModel.applyCalculatorValue(calculatorValue = FeeCalculator
                                                                      .calculateTips(
        "percent",
                        FeeCalculator.multiply(tip.toBigDecimal(), PriceFormatter.accuracyMultiplierBigDecimal).toLong().toString(),
                        currencySetting = CurrencySetting(MoneyFormatter.decimalPlaces, MoneyFormatter.decimalSeparator),
                        totalPrice = amount,
        ) )
        amountInputViewModel.setEntering(false)
    }) } }
    // The 12dp spacer follows the row in the caller's layout, even when ratios is empty.
    Spacer(modifier = Modifier.size(12.dp))
}
