/*
 * Draws the results of a settlement run with Compose. SettlementItemCard turns one SettleItem into
 * a card: a success or failure icon, a name and tpn label, and either the transaction count and
 * amount or an error message. SettlementResultDialog wraps SettlementResultBody in a rounded
 * surface inside a full-width commonDialog, and onDismiss serves as both the dismiss request and
 * the body's close action. StatusItem is a separate one-line label followed by a colored status
 * dot.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import app.format.MoneyFormatter
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.module_home.R
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import ui.common.commonDialog

@Composable
fun SettlementItemCard(
    item: SettleItem,
) {
    // Only the exact string "success" counts as success. Any other status, null included, takes
    // the failure icon and the error-text branch below.
    val isSuccess = item.settleStatus=="success"

    val statusIcon = if (isSuccess) R.drawable.ic_suc_svg else R.drawable.ic_fail_svg

    val iconPainter = painterResource(id = statusIcon)

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 0.dp),
        shape = RoundedCornerShape(8.dp),
        backgroundColor = AppColors.cardBackground()
    ) {
        Row(
            modifier = Modifier
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = iconPainter,
                contentDescription = ""
            )

            Spacer(modifier = Modifier.width(10.dp))

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // With name "Shop" and tpn "T1" the label reads "Shop(T1)". When name is null or
                // empty, the label is the tpn alone, or an empty string if tpn is also null.
                Text(
                    text = if (!item.name.isNullOrEmpty()) {
                        "${item.name}(${item.tpn})"
                    } else {
                        item.tpn ?:""
                    },
                    style = AppTypography.titleStyle()
                        .copy(color = AppColors.textPrimary())
                )

                if (isSuccess) {
                    // A missing count shows as 0, and a missing amount is formatted from 0L. The
                    // "$" sign is literal text placed before whatever MoneyFormatter returns, with
                    // three spaces separating the count from the amount.
                    Text(
                        text = "${stringResource(R.string.payment_transactions)}: ${item.settleCount?:0}" + "   " +
                                "${stringResource(R.string.payment_amount)}: $" + MoneyFormatter.formatCurrency(item.settleAmount?.toLong() ?: 0L),
                        style = AppTypography.bodyStyle()
                            .copy(color = AppColors.textPrimary())
                    )
                } else {
                    // The item's own errMessage is shown when present; otherwise the generic
                    // settlement-failure string is used.
                    Text(
                        text = item.errMessage ?: stringResource(R.string.payment_settlement_fail),
                        style = AppTypography.bodyStyle()
                            .copy(color = AppColors.error())
                    )
                }
            }
        }
    }
}

@Composable
fun SettlementResultDialog(
    items: List<SettleItem>,
    onDismiss: () -> Unit
) {
    // True only for two or more items, so a single result or an empty list gives false.
    val isMultiResult = items.size > 1

    // visible is always true, so the caller hides the dialog by leaving this composable out,
    // typically from onDismiss.
    commonDialog(
        visible = true,
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        ),
        customButtons = {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = AppColors.surface()
            ) {
                // SettlementResultBody returns a composable lambda, and the trailing () invokes it
                // right away. The multi-result flag is what gets passed as its success argument.
                SettlementResultBody(
                    success = isMultiResult,
                    items = items,
                    onClose = onDismiss
                )()
            }
        }
    )
}

/**
 * The row wraps its content width, and the text is cut to one ellipsized line, so long text cannot
 * push the dot out of view.
 */
@Composable
fun StatusItem(
    text: String,
    isSuccess: Boolean
) {
    Row(
        modifier = Modifier
            .wrapContentWidth()
            .padding(horizontal = 12.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            fontSize = 14.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // The clip comes before the background, so the fill is painted only inside the circle.
        // Reversing that order would paint an 8dp square.
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(
                    if (isSuccess) AppColors2.success() else AppColors.error()
                )
        )
    }
}
