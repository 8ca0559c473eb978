package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensaren.module_checkout.model.getDualPriceEnable
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.R
import billing.buildTotalLabel
import billing.isCardPriceApplicable
import app.common.util.PriceFormatter
import theme.AppColors
import theme.AppTypography

/**
 * 支付流程-账单相关页面UI
 * @Description 3.0 适配
 */
@Composable
fun BillCheckoutTitlePriceView() {
    // viewModel() returns the instance already held by the nearest ViewModelStoreOwner, so this
    // reads the same bill state as other screens under that owner.
    val billViewModel: BillViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    val currentIndex = billViewModel.currentPayableIndex().value
    // getOrNull means an out-of-range current index yields null, so the view then composes nothing
    // rather than throwing.
    val payableList = billViewModel.payableItems().getOrNull(currentIndex)

    if (payableList != null) {
        // With dual pricing, cash and card totals sit side by side; otherwise a single label from
        // buildTotalLabel is shown.
        if (billViewModel.orderModel().getDualPriceEnable()) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // not card total
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Exactly one side is highlighted. Cash gets the highlight only when the card
                    // price does not apply, and the card column mirrors that condition.
                    Text(
                        text = stringResource(R.string.cash_total),
                        style = AppTypography.cashLabelStyle().copy(
                            color = if (billViewModel.isCardPriceApplicable()) AppColors.mutedColor()
                            else AppColors.highlightColor()
                        )
                    )
                    Text(
                        text = PriceFormatter.formatWithCurrency(payableList.amount),
                        style = AppTypography.priceStyle().copy(
                            color = if (billViewModel.isCardPriceApplicable()) AppColors.mutedColor()
                            else AppColors.highlightColor()
                        )
                    )
                }
                // The divider is held to one line so a narrow row cannot wrap it.
                Text(
                    text = "/",
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.dividerStyle().copy(color = AppColors.mutedColor())
                )
                // card total
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // This is the inverse of the cash colouring, so only the card price in effect
                    // stands out.
                    Text(
                        text = stringResource(R.string.card_total),
                        style = AppTypography.cardLabelStyle().copy(
                            color = if (billViewModel.isCardPriceApplicable()) AppColors.highlightColor()
                            else AppColors.mutedColor()
                        )
                    )
                    Text(
                        text = PriceFormatter.formatWithCurrency(payableList.amountCard),
                        style = AppTypography.cardPriceStyle().copy(
                            color = if (billViewModel.isCardPriceApplicable()) AppColors.highlightColor()
                            else AppColors.mutedColor()
                        )
                    )
                }
            }
        } else {
            Text(
                text = billViewModel.buildTotalLabel(),
                color = Color.White,
                style = AppTypography.priceStyle()
            )
        }
    }
}
