/*
 * Shows an order's detail screen as a row of three tabs above the content for whichever tab is
 * selected. The selection is kept as a plain string in viewModel.selectedTabName: each tab
 * compares it with its own label to decide how it looks, and writes that label when clicked.
 * DetailContentView reads the same string to choose which summary, driver or customer view to
 * show, so the tab labels and the when branches must use identical strings.
 */
package app.order_detail.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.delivery.summary.CustomerView
import app.delivery.summary.SummaryView
import app.delivery.summary.DriverView

import app.ext.clickableNoIndication

import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel

import theme.AppColors
import theme.AppTypography

import ui.common.CommonDivider

@Composable
fun DetailContentView(viewModel: DeliveryOrderDetailViewModel, paddingValues: PaddingValues) {
    // The column puts the tab row first, so the selected content always sits below it and starts
    // at the top-left.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        DetailTypeTabView(viewModel = viewModel)

        // This when has no else branch, so any value other than the three exact strings shows only
        // the tab row and nothing below it.
        when (viewModel.selectedTabName.value) {
            "Summary" -> {
                // Only the content views get paddingValues; the tab row above them is laid out
                // without that padding.
                SummaryView(paddingValues = paddingValues)
            }

            "Driver" -> DriverView(paddingValues)
            "Customer" -> CustomerView(paddingValues)
        }
    }
}

@Composable
fun DetailTypeTabView(viewModel: DeliveryOrderDetailViewModel) {
    // The full-width divider is drawn first and pinned to the bottom, so the tab row paints over
    // it and the selected tab's accent underline covers it.
    Box(contentAlignment = Alignment.TopStart) {
        CommonDivider(
            modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter)
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Each tab has weight 1f, so the three tabs share the width equally, for example 120dp
            // each on a 360dp-wide screen.
            OrderDetailTypeIndicatorTab(
                modifier = Modifier.weight(1f),
                text = stringResource(R.string.delivery_detail_summary),
                selected = viewModel.selectedTabName.value == "Summary",
                onClick = {
                    viewModel.selectedTabName.value = "Summary"
                }
            )

            OrderDetailTypeIndicatorTab(
                modifier = Modifier.weight(1f),
                text = stringResource(R.string.delivery_detail_driver),
                selected = viewModel.selectedTabName.value == "Driver",
                onClick = {
                    viewModel.selectedTabName.value = "Driver"
                }
            )

            OrderDetailTypeIndicatorTab(
                modifier = Modifier.weight(1f),
                text = stringResource(R.string.delivery_detail_customer),
                selected = viewModel.selectedTabName.value == "Customer",
                onClick = {
                    viewModel.selectedTabName.value = "Customer"
                }
            )
        }
    }
}

@Composable
fun OrderDetailTypeIndicatorTab(
    modifier: Modifier = Modifier,
    text: String,
    selected: Boolean = false,
    onClick: () -> Unit
) {
    // Inside its weighted slot, fillMaxSize makes the whole 40dp-high cell clickable, and it shows
    // no press ripple.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clickableNoIndication(onClick = { onClick() }),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,

            style = AppTypography.labelStyle().copy(color = if (selected) AppColors.accent() else AppColors.textSecondary())
        )

        // Only the selected tab draws a 2dp accent underline at its bottom edge; the others show
        // just their text in the secondary color.
        if (selected) {
            Divider(
                modifier = Modifier.align(Alignment.BottomCenter),
                color = AppColors.accent(),
                thickness = 2.dp
            )
        }
    }
}
