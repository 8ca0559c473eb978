/*
 * Shows a closeable dialog with the shift's order discount statistics as a three-column table of
 * reason, count and total. AllDiscountListDialog reads the settlement from ShiftViewModel and
 * passes its discount list to CommonDataListView. The table's headers come from getHeaderList and
 * its column widths from getColumnWeights. Cells are drawn by DiscountListItem, which picks the
 * field to show from the index it is given. The view model's overlayFlag decides whether the
 * dialog is visible.
 */
package galneza.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.PriceFormatter
import com.fensaren.data.change_schedule.model.ShiftOrderDiscountStatistics
import com.fensaren.module_common.ui.view.CommonDataListView
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.TipsCloseableDialog

@Composable
fun AllDiscountListDialog() {
    val shiftViewModel: ShiftViewModel = viewModel()
    val settlementEntity = shiftViewModel.settlementState.value
    val orderDiscountStatisticsList = settlementEntity?.order_discount_list

    // If the settlement or its discount list is null, or the list is empty, no dialog is composed
    // at all, whatever overlayFlag holds.
    orderDiscountStatisticsList?.let {
        if (it.isNotEmpty()) {
            TipsCloseableDialog(
                modifier = Modifier
                    .width(800.dp)
                    .height(475.dp),
                title = stringResource(id = R.string.new_fee_discount),
                showDialog = shiftViewModel.overlayFlag.value,
                onDismissRequest = { shiftViewModel.overlayFlag.value = false }
            ) {
                Column(
                    modifier = Modifier
                        .padding(12.dp)
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    CommonDataListView(
                        list = orderDiscountStatisticsList,
                        headerList = getHeaderList(),
                        weights = getColumnWeights(),
                        divider = { Divider(color = AppColors2.divider) },
                        itemContent = { index, discountItem -> DiscountListItem(index, discountItem) },
                        selectedIndex = -1,
                        headerColor = AppColors2.headerBackground,
                        listItemClick = { }
                    )
                }
            }
        }
    }
}

@Composable
fun DiscountListItem(index: Int, orderDiscountStatistics: ShiftOrderDiscountStatistics) {
    val baseTextStyle = AppTypography.body.copy(color = AppColors2.textPrimary)

    // Indices 0, 1 and 2 line up with the three headers; any other index matches no branch and
    // draws nothing.
    when (index) {
        0 -> {
            Text(
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 14.dp),
                text = orderDiscountStatistics.name ?: "-",
                style = baseTextStyle
            )
        }

        1 -> {
            Text(
                text = (orderDiscountStatistics.quantity ?: 0).toString(),
                style = baseTextStyle
            )
        }

        2 -> {
            // A null amount is formatted as 0L, so the total column shows a zero price instead of
            // leaving the cell blank.
            val amount = PriceFormatter.formatWithCurrency(orderDiscountStatistics.amount ?: 0L)
            Text(text = amount, maxLines = 1, style = baseTextStyle)
        }
    }
}

/**
 * This is composable because stringResource needs the composition, and its header order must match
 * the index branches in DiscountListItem.
 */
@Composable
fun getHeaderList(): Array<String> = arrayOf(
    stringResource(id = R.string.shift_op_discount_reason),
    stringResource(id = R.string.shift_op_count),
    stringResource(id = R.string.common_total)
)

/**
 * The 3:1:1 weights give the reason column three fifths of the row width and the count and total
 * columns one fifth each, in header order.
 */
fun getColumnWeights(): Array<Float> = arrayOf(3f, 1f, 1f)
