/*
 * Draws one unpaid additional cost as a row with a label on the left and the formatted amount on
 * the right, optionally followed by an alternate amount after a slash. It reads the current bill
 * from the shared BillViewModel to check dual pricing and mixed payment, which decide the model
 * that supplies the main amount. The label always comes from additionalCostModel.
 */
package app.billinfo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.PriceFormatter
import theme.AppColors
import theme.AppTypography
import com.fensaren.module_checkout.model.AdditionalCostModel
import com.fensaren.module_checkout.model.getDualPriceEnable
import com.fensaren.module_checkout.view_model.BillViewModel
import fee.FeeType
import fee.appendRateLabel
import fee.costWithTaxLabel

@Composable
fun UnpaidAdditionalCostView(showRate: Boolean = false, additionalCostModel: AdditionalCostModel, alternateCostModel: AdditionalCostModel? = null, highlight: Boolean = false) {
    // Starts as the primary model and may be swapped for the alternate one below; only amounts are
    // read from it, never the label.
    var selectModel = additionalCostModel
    val billViewModel: BillViewModel = viewModel()
    // This getter result, not the dualPriceEnable state checked below, governs the colors and
    // whether the alternate amount is shown.
    val dualPriceEnable = billViewModel.currentBill().getDualPriceEnable()
    // Mixed payments with dual pricing show the alternate cost as the main amount
    if (billViewModel.currentBill().dualPriceEnable.value == true && billViewModel.currentBill().isMixPayment.value == true && alternateCostModel != null) {
        selectModel = alternateCostModel
    }
    // The whole row is skipped when the selected amount is zero or negative, even if the alternate
    // amount is positive.
    if (selectModel.amount.value > 0) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            val label = if (showRate) {
                val name = additionalCostModel.name.value
                val isFixedAmountType = additionalCostModel.calMethod?.taken_type == FeeType.fixedAmountType
                // Fixed-amount fees show a rate of 0.0, and a missing calculation method or value
                // also falls back to 0.0.
                val rate = if (isFixedAmountType) 0.0 else additionalCostModel.calMethod?.value?.toDouble() ?: 0.0
                appendRateLabel(costName = name, rate = rate)
            } else {
                // Without a tax, isTaxable is false and empty strings are passed for rate and tax
                // name.
                val hasTax = additionalCostModel.tax != null
                val rate = additionalCostModel.tax?.rate ?: ""
                val taxName = additionalCostModel.tax?.name ?: ""
                val name = additionalCostModel.name.value
                costWithTaxLabel(
                    isFeeV2 = false,
                    isTaxable = hasTax,
                    rate = rate,
                    taxName = taxName,
                    costName = name
                )
            }
            Text(text = label, modifier = Modifier.weight(1f), style = AppTypography.labelStyle().copy(color = Color.White))
            Row(modifier = Modifier, horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                // The main amount is tinted only when a positive alternate amount is shown beside
                // it. Highlight swaps the two tints: with highlight true, this amount gets
                // highlightColor and the alternate gets secondaryColor.
                val color = if (alternateCostModel != null && alternateCostModel.amount.value > 0 && dualPriceEnable) {
                    if (highlight) AppColors.highlightColor() else AppColors.secondaryColor()
                } else {
                    Color.White
                }
                Text(text = PriceFormatter.formatWithCurrency(selectModel.amount.value), style = AppTypography.amountStyle().copy(color = color))
                if (dualPriceEnable && alternateCostModel != null) {
                    // The slash and second amount appear only for a positive alternate amount,
                    // matching the color rule above.
                    if (alternateCostModel.amount.value > 0) {
                        Text(text = "/", style = AppTypography.amountStyle().copy(color = AppColors.highlightColor()))
                        Text(
                            text = PriceFormatter.formatWithCurrency(alternateCostModel.amount.value),
                            style = AppTypography.amountStyle().copy(color = if (highlight) AppColors.secondaryColor() else AppColors.highlightColor()),
                        )
                    }
                }
            }
        }
    }
}
