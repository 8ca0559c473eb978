/*
 * Lays out one row with a label on the left and formatted amounts on the right, in one of two
 * modes chosen by preAuthStatus. With "none" it shows the order label and only totalAmount; with
 * any other value it shows the pre-auth label and "preAuthAmount / totalAmount", both formatted by
 * PriceFormatter.formatWithCurrency.
 */
package app.bartab.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import com.fensaren.module_table.R
import theme.AppColors
import theme.AppTypography

@Composable
fun BarTabPreAuthInfoView(preAuthAmount: Long, totalAmount: Long, preAuthStatus: String) {
    // Branches are tried in order, and "auth" splits on the amount: "auth" with 0 gives the
    // secondary color, with 500 the active color, and with a negative amount falls through to the
    // inactive color.
    val amountColor = when{
        preAuthStatus == "none" -> AppColors.textPrimary
        preAuthStatus == "auth" && preAuthAmount == 0L -> AppColors.textSecondary
        preAuthStatus == "auth" && preAuthAmount > 0L -> AppColors.statusActiveColor
        preAuthStatus == "full" -> AppColors.StatusFull
        else -> AppColors.statusInactiveColor
    }

    Row(modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 gives the label only the width left after the amounts, so the label is what
        // gets ellipsized on a narrow card.
        Text(
            stringResource(if (preAuthStatus == "none") R.string.bar_tab_order else R.string.bar_tab_pre_auth),
            modifier = Modifier.weight(1f).padding(end = 2.dp),
            style = AppTypography.label.copy(color = AppColors.textSecondary),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        Row( horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Top){
            // Uses the same "none" test as the label, so the label text and the shown amount
            // always switch together.
            Text(
                PriceFormatter.formatWithCurrency(if (preAuthStatus == "none") totalAmount else preAuthAmount),
                style = AppTypography.priceValue.copy(color = amountColor),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            // Any status other than "none", unknown ones included, shows the total suffix, which
            // stays in the primary color whatever the status.
            if(preAuthStatus != "none") {
                Text(
                    "/ ${PriceFormatter.formatWithCurrency(totalAmount)}",
                    style = AppTypography.priceValue.copy(color = AppColors.textPrimary),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}
