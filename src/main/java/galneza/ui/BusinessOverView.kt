/*
 * Builds the end-of-business overview screen in Jetpack Compose from the settlement data held by
 * ShiftViewModel. BusinessOverTitleView shows a title and, when the settlement has times, the
 * start and end of the period. BusinessOverView stacks that title over a horizontally scrolling
 * row of amount and count items. Both composables read settlementState.value during composition
 * and obtain the view model through viewModel(), so under the same ViewModelStoreOwner they work
 * on one shared instance. The discount item's click sets overlayFlag in that view model.
 */
package galneza.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Shows the screen title on the left and the settlement period on the right, on one fixed-height
 * row.
 */
@Composable
fun BusinessOverTitleView(){
    // viewModel() returns the instance scoped to the current owner, so this is the same
    // ShiftViewModel that BusinessOverView reads.
    val viewModel: ShiftViewModel = viewModel()


    // After the 12dp top padding, 48dp of the 60dp height is left for content; SpaceBetween pushes
    // the title and the time panel to opposite edges.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .padding(top = 12.dp)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The 4dp top padding lowers the title a little, since both children are aligned to the
        // top.
        Text(
            text = stringResource(R.string.end_business_overview),
            modifier = Modifier.padding(top = 4.dp),
            textAlign = TextAlign.Start,
            style = AppTypography.titleStyle().copy(color = AppColors2.titleTextColor())
        )

        // The whole time panel is left out when the settlement or its times object is null,
        // leaving the title alone in the row.
        viewModel.settlementState.value?.times?.let { times ->
            // A missing time is formatted as 0
            val startFormatted = TimezoneDateManager.formatMillis(times.start_time ?: 0L, pattern = "yyyy-MM-dd HH:mm")

            // Both ends use the same pattern, so the label reads as two matching timestamps.
            val endFormatted = TimezoneDateManager.formatMillis(times.end_time ?: 0L, pattern = "yyyy-MM-dd HH:mm")

            // The 32dp panel is narrower in height than the row and stays at its top because of
            // Alignment.Top.
            Column(
                modifier = Modifier
                    .height(32.dp)
                    .background(AppColors2.panelBackground(), AppShapes.panelShape())
                    .padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // Start and end are joined with a tilde into a single line, each preceded by its
                // localized label and a full-width colon.
                Text(
                    text = "${stringResource(R.string.common_start_time)}：$startFormatted ~ ${stringResource(R.string.common_end_time)}：$endFormatted",
                    textAlign = TextAlign.Start,
                    style = AppTypography.smallTextStyle().copy(color = AppColors2.secondaryTextColor())
                )
            }
        }
    }
}


/**
 * Fills the screen with the title row and, beneath it, one scrollable row of settlement figures.
 */
@Composable
fun BusinessOverView(){
    val viewModel: ShiftViewModel = viewModel()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The title reads its own data from the shared view model, so nothing is passed in.
        BusinessOverTitleView()

        // Horizontal scrolling lets the row hold more items than fit the screen width; the scroll
        // position lives only as long as this composition.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {


            // Every item below, including the sold-products count, is shown only when
            // amount_summary is not null; each one is also skipped when its own field is null.
            viewModel.settlementState.value?.amount_summary?.let { amount_summary ->

                amount_summary.revenue_total?.toLong()?.let { revenue_total ->
                    DetailItem(
                        label = "${stringResource(R.string.end_income_total)} (${MoneyFormatter.getCurrencySymbolTrimmed()})",
                        value = MoneyFormatter.formatAmount(revenue_total),
                        color =   AppColors2.highlightColor()
                    )
                }


                // A spacer comes before each item after the revenue one, so items stay separated
                // whichever of them are present.
                amount_summary.in_store_total?.toLong()?.let { in_store_total ->
                    DetailSpacer()

                    DetailItem(
                        label = "${stringResource(R.string.end_in_store_income)} (${MoneyFormatter.getCurrencySymbolTrimmed()})",
                        value = MoneyFormatter.formatAmount(in_store_total),
                    )
                }



                amount_summary.online_total?.toLong()?.let { online_total ->
                    DetailSpacer()
                    DetailItem(
                        label = "${stringResource(R.string.end_online_income)} (${MoneyFormatter.getCurrencySymbolTrimmed()})",
                        value = MoneyFormatter.formatAmount(online_total),
                    )
                }


                // This count is taken from quantity_summary and shown as a plain number, without
                // money formatting or a currency symbol.
                viewModel.settlementState.value?.quantity_summary?.sold_dishes_total?.toLong()
                    ?.let { it ->
                        DetailSpacer()
                        DetailItem(
                            label = stringResource(R.string.end_sold_products),
                            value = "$it",
                        )
                    }


                amount_summary.refund_total?.toLong()?.let { refund_total ->
                    DetailSpacer()
                    DetailItem(
                        label = "${stringResource(R.string.end_refund)} (${MoneyFormatter.getCurrencySymbolTrimmed()})",
                        value = MoneyFormatter.formatAmount(refund_total),
                    )
                }


                // The discount total alone can be clicked.
                amount_summary.discount_total?.toLong()?.let { discount_total ->
                    // The discount item is clickable only when there are order discounts to show
                    val btnBool =(viewModel.settlementState.value?.order_discount_list?.isNotEmpty()==true)
                    DetailSpacer()
                    DetailItem(
                        label = "${stringResource(R.string.end_discount_amount)} (${MoneyFormatter.getCurrencySymbolTrimmed()})",
                        value = MoneyFormatter.formatAmount(discount_total),
                        onClick = if (btnBool) {
                            { viewModel.overlayFlag.value = true }
                        } else null

                    )
                }



                // Money labels all follow the form "label (currency symbol)", and their values go
                // through MoneyFormatter.formatAmount after toLong().
                amount_summary.tax_total?.toLong()?.let { tax_total ->
                    DetailSpacer()
                    DetailItem(
                        label = "${stringResource(R.string.end_tax)} (${MoneyFormatter.getCurrencySymbolTrimmed()})",
                        value = MoneyFormatter.formatAmount(tax_total),

                    )
                }


                // Reload is the last item in the fixed order: revenue, in-store, online, sold
                // products, refund, discount, tax, reload.
                amount_summary.reload_total?.toLong()?.let { reload_total ->
                    DetailSpacer()
                    DetailItem(
                        label = "${stringResource(R.string.end_reload)} (${MoneyFormatter.getCurrencySymbolTrimmed()})",
                        value = MoneyFormatter.formatAmount(reload_total),
                    )
                }
            }
        }
    }
}
