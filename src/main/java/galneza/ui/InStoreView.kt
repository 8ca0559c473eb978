/*
 * Builds the in-store part of a shift settlement screen as two equal-width panels side by side.
 * The left panel lists in-store revenue per payment channel and the right panel lists the order
 * total and per-type order counts. Both detail views get ShiftViewModel through viewModel() and
 * read settlementState.value while composing. Any null along the data chain leaves a panel showing
 * only its title. InStoreTitleView supplies the shared heading row.
 */
package galneza.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import app.format.MoneyFormatter
import app.pricing.PaymentChannels
import app.print2.toPrintLabel
import theme.AppColors2
import theme.AppTypography

@Composable
fun InStoreDetailView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this view and
    // InStoreOrderQuantityDetailView use one ShiftViewModel when they are hosted under the same
    // owner.
    val shiftViewModel: ShiftViewModel = viewModel()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        InStoreTitleView(title = stringResource(R.string.end_in_store_revenue_overview))

        // Entries are laid out horizontally and scroll sideways once they are wider than the
        // panel.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            val data = shiftViewModel.settlementState.value
            // The safe-call chain skips every entry when the settlement, amount_summary or
            // in_store_details is null, and an empty list draws nothing as well.
            data?.amount_summary?.in_store_details?.forEachIndexed { index, inStoreDetail ->

                if (index != 0) {
                    // Dividers go only between entries, so three channels get two dividers: none
                    // before index 0, and one before each of indexes 1 and 2.
                    ShiftDetailComponents.Divider()
                }

                // The displayed title is resolved from the combination of channel, sub_channel and
                // payment_form, not from the channel alone.
                val text = PaymentChannels.getPayChannelTitle(
                    inStoreDetail.channel,
                    inStoreDetail.sub_channel,
                    inStoreDetail.payment_form
                )

                // The title reads like "<channel title> (<symbol>)", and the amount is formatted
                // separately without a symbol.
                ShiftDetailComponents.DetailRow(
                    title = "${text} (${MoneyFormatter.getCurrencySymbolTrimmed()})",
                    value = MoneyFormatter.formatAmount(inStoreDetail.amount)
                )
            }

            /** Spacer **/
            Spacer(modifier = Modifier)
        }
    }
}

@Composable
fun InStoreOrderQuantityDetailView() {
    val shiftViewModel: ShiftViewModel = viewModel()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        InStoreTitleView(title = stringResource(R.string.end_order_overview))

        Row(
            modifier = Modifier
                .fillMaxSize()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            val data = shiftViewModel.settlementState.value
            // The total is shown as whole-number text with the highlight colour, and it is skipped
            // entirely when any link in the chain is null.
            data?.quantity_summary?.order_total?.toLong()?.let {
                ShiftDetailComponents.DetailRow(
                    title = stringResource(R.string.end_order_total),
                    value = "${it}",
                    highlight = AppColors2.highlight()
                )
            }

            // A divider is drawn before every order entry, including the first, because this list
            // follows the total row rather than starting the panel.
            shiftViewModel.settlementState.value?.quantity_summary?.order_details?.forEach { orderDetail ->
                ShiftDetailComponents.Divider()

                // A null type becomes an empty string before label conversion, and a null count
                // below is shown as 0.
                val printTitle = (orderDetail.type ?: "").toPrintLabel()

                ShiftDetailComponents.DetailRow(
                    title = printTitle,
                    value = "${orderDetail.count ?: 0L}"
                )
            }

            /** Spacer **/
            Spacer(modifier = Modifier)
        }
    }
}

@Composable
fun InStoreTitleView(
    title: String,
) {
    // The fixed 60dp height includes the 16dp top padding, so both panels place their headings at
    // the same height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .padding(top = 16.dp)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = title,
            textAlign = TextAlign.Start,
            style = AppTypography.titleStyle().copy(color = AppColors2.titleText())
        )
    }
}

@Composable
fun InStoreView() {
    Row(
        modifier = Modifier
            .background(AppColors2.background())
            .fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {

        // weight(1f) on both boxes splits the width left after the 12dp gap evenly between the
        // revenue and order panels.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            InStoreDetailView()
        }

        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            InStoreOrderQuantityDetailView()
        }

    }
}
