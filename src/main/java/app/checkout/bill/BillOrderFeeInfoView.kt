/*
 * Draws one fee line of a bill: a title, an optional clear icon, and a price at the end. Under
 * dual pricing the price becomes a primary and a secondary amount split by a slash. The cash/card
 * overload only renames its arguments onto the general form. The general form reads dual-pricing
 * and mixed-payment state from the current bill of BillViewModel. It hides the row when its
 * amounts are zero, unless showFeeRow is set.
 */
package app.checkout.bill

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.common.util.PriceFormatter
import com.fensaren.module_checkout.model.getDualPriceEnable
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.R
import theme.AppColors
import theme.AppTypography

/**
 * A fee row of the bill's fee panels (BillInfoPage): [cashAmount] at the cash price, [cardAmount]
 * at the card price beside it under dual pricing, each with its sign ([prefix], [postfix]);
 * [calcFlag] is set while the card price is the one being paid, and [onCheckedAction] puts a clear
 * icon on the row.
 */
@Composable
fun BillOrderFeeInfoView(
    title: String,
    cashAmount: Long,
    cardAmount: Long? = null,
    prefix: String = "",
    postfix: String = "",
    calcFlag: Boolean = false,
    onCheckedAction: (() -> Unit)? = null,
) = BillOrderFeeInfoView(
    title = title,
    amount = cashAmount,
    secondaryAmount = cardAmount,
    primaryPrefix = prefix,
    secondaryPrefix = postfix,
    highlight = calcFlag,
    onClear = onCheckedAction,
)

/**
 * General form behind the cash/card overload: amount is the primary price, secondaryAmount the
 * optional second price, and showFeeRow keeps an all-zero row on screen.
 */
@Composable
fun BillOrderFeeInfoView(
    modifier: Modifier = Modifier,
    title: String,
    titleColor: Color = Color.White,
    amount: Long,
    secondaryAmount: Long? = null,
    primaryPrefix: String = "",
    secondaryPrefix: String = "",
    showFeeRow: Boolean = false,
    highlight: Boolean = false,
    onClear: (() -> Unit)? = null,
) {
    val viewModel = viewModel<BillViewModel>()
    // Read through getDualPriceEnable, while the mixed-payment check below reads
    // dualPriceEnable.value.
    val dualPriceEnable = viewModel.currentBill().getDualPriceEnable()

    // Nothing is shown when both amounts are zero, unless the row is forced
    if (amount == 0L) {
        // A missing secondary amount counts as zero, so amount 0 with secondaryAmount 250 still
        // shows the row.
        if (secondaryAmount == null) {
            if (!showFeeRow) return
        } else if (secondaryAmount == 0L && !showFeeRow) {
            return
        }
    }

    // The second price reuses primaryPrefix when secondaryPrefix is empty, e.g. prefix "-" with
    // postfix "" puts "-" before both prices.
    val fallbackPrefix = if (secondaryPrefix.isEmpty()) primaryPrefix else secondaryPrefix
    // With dual prices and mixed payment, a non-zero secondary amount takes the place of the primary one
    val displayAmount = if (viewModel.currentBill().dualPriceEnable.value && viewModel.currentBill().isMixPayment.value) {
        val mixedAmount = secondaryAmount
        if (mixedAmount != null && mixedAmount != 0L) mixedAmount else amount
    } else {
        amount
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the title side all spare width, pushing the prices to the row's end.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                style = AppTypography.titleStyle.copy(color = titleColor)
            )
            if (onClear != null) {
                Image(
                    painter = painterResource(id = R.drawable.ic_clear_gray_20),
                    contentDescription = null,
                    modifier = Modifier.clickableNoIndication(
                        onClick = onClear
                    )
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = primaryPrefix + PriceFormatter.format(displayAmount),
                style = AppTypography.priceStyle.copy(
                    color = if (secondaryAmount != null && dualPriceEnable) {
                        if (highlight) AppColors.highlight else AppColors.normal
                    } else {
                        Color.White
                    }
                )
            )
            // secondaryAmount > 0 adds nothing beyond secondaryAmount != 0, so the slash and
            // second price show unless both amounts are zero, a case only a forced showFeeRow row
            // reaches.
            if (dualPriceEnable && secondaryAmount != null && (secondaryAmount > 0L || amount != 0L || secondaryAmount != 0L)) {
                Text(
                    text = "/",
                    style = AppTypography.priceStyle.copy(color = AppColors.highlight)
                )
                // Its colour is the reverse of the primary price's, so highlight moves the
                // highlight colour from the second price to the first.
                Text(
                    text = fallbackPrefix + PriceFormatter.format(secondaryAmount),
                    style = AppTypography.priceStyle.copy(
                        color = if (highlight) AppColors.normal else AppColors.highlight
                    )
                )
            }
        }
    }
}
