/*
 * Shows a dialog that lets the user pick one bill from a list and returns the chosen position to
 * the caller. OrderSelectBillDialogView keeps the selected index in remembered state. It turns
 * each OrderDetailBillModel into display strings and draws one OrderSelectBillItem per bill in a
 * scrolling list, and tapping a row moves the selection there. OrderSelectBillBottomView sits
 * under the list and hands the current index to onConfirm. The dialog is always composed as
 * visible, so closing it depends on the caller, for example through onDismiss.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.format.TimezoneDateManager
import app.common.util.PriceFormatter
import app.tabs.CommonButton
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.view.NewButtonArrangement
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.Surface
import ui.common.NewCommonDialog

/**
 * Draws an 80dp-high bar with a single confirm button pushed to the right edge. When enabled is
 * false the button is drawn in its disabled state, and onConfirm is passed straight to it as the
 * click handler.
 */
@Composable
fun OrderSelectBillBottomView(onConfirm: () -> Unit, enabled: Boolean = true) {
    Row(
        modifier = Modifier.Companion
            .padding(horizontal = 20.dp)
            .fillMaxWidth()
            .height(80.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CommonButton(
            backgroundColor = AppColors.primary(),
            modifier = Modifier.Companion
                .widthIn(min = 100.dp)
                .height(40.dp)
                .clip(AppShapes.buttonShape()),
            textModifier = Modifier.Companion.padding(horizontal = 12.dp),
            text = stringResource(R.string.common_confirm),
            textStyle = AppTypography.buttonText().copy(
                color = Color.Companion.White
            ),
            enabled = enabled,
            padding = PaddingValues(
                horizontal = 8.dp
            ),
            onClick = onConfirm
        )
    }
}

@Composable
fun OrderSelectBillDialogView(
    title: String,
    billList: List<OrderDetailBillModel>,
    onConfirm: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    // Starts at 0, so the first bill is already selected when the dialog opens. Without keys,
    // remember keeps this value across recompositions for as long as the dialog stays composed.
    var selectIndex by remember {
        mutableStateOf(0)
    }
    NewCommonDialog(
        visible = true,
        title = title,
        isShowCloseIcon = true,
        horizontalPadding = 20,
        verticalPadding = 0,
        buttonArrangement = NewButtonArrangement.None,
        onDismissRequest = onDismiss,
        contentSlot = {
          Column {
            val listState = rememberLazyListState()
            // The list grows with its content up to 388dp, and taller content scrolls inside that
            // height; the 20dp vertical content padding counts toward the cap.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 388.dp),
                state = listState,
                contentPadding = PaddingValues(vertical = 20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The lambda's index is the position in billList, and this same value is stored in
                // selectIndex and later sent through onConfirm.
                itemsIndexed(billList) { index, item ->
                    val billNumberDesc = buildString {
                        append(stringResource(R.string.bill_number_bill))
                        append(" ")
                        // The displayed number is one-based: the bill at index 2 is labelled with
                        // its string resource followed by " 3".
                        append(index + 1)
                    }
                    val billNoDesc = buildString {
                        append(stringResource(R.string.bill_number_bill_no))
                        append(" ")
                        append(item.bill_number)
                    }
                    val payDesc = buildString {
                        append(stringResource(R.string.bill_number_paid))
                        append(": ")
                        // A null total is formatted as 0L, so a bill with no total still shows a
                        // paid line, formatted by PriceFormatter as a zero amount.
                        append(PriceFormatter.formatAmount(item.total ?: 0L))
                    }
                    // A null time_at becomes 0 ms and is formatted like any other timestamp. The
                    // pattern follows the device clock setting, giving "yyyy-MM-dd hh:mm a" with
                    // an AM/PM marker for a 12-hour clock and "yyyy-MM-dd HH:mm" otherwise.
                    val time = TimezoneDateManager.formatMillis(
                        item.time_at ?: 0L, if(TimezoneDateManager.isUse12HourClock()){
                            "yyyy-MM-dd hh:mm a"
                        }else{
                            "yyyy-MM-dd HH:mm"
                        }
                    )
                    // Exactly one row can match selectIndex, so selection is single-choice.
                    // Tapping a row that is already selected sets the same index again.
                    OrderSelectBillItem(
                        selected = selectIndex == index,
                        label = billNumberDesc,
                        detail = billNoDesc,
                        amount = payDesc,
                        time = time,
                        onSelect = {
                            selectIndex = index
                        }
                    )
                }
            }
            // The confirm bar sits under the list, inside the dialog's content.
            OrderSelectBillBottomView(
                enabled = billList.isNotEmpty(),
                onConfirm = { onConfirm(selectIndex) }
            )
          }
        }
    )
}

/**
 * Draws one bill as a clickable 68dp-high Surface, with a fixed 200dp left column (label and
 * optional detail) and a right column that fills the remaining width with the optional amount and
 * time aligned right. The selected flag goes to the Surface and also colours the label and amount
 * with the primary colour instead of white.
 */
@Composable
fun OrderSelectBillItem(
    label: String,
    detail: String? = null,
    amount: String? = null,
    time: String? = null,
    selected: Boolean,
    onSelect: () -> Unit
) {
    Surface(
        modifier = Modifier.Companion
            .fillMaxWidth()
            .height(68.dp),
        selected = selected,
        onClick = onSelect,
    ) {
        Row(
            modifier = Modifier.Companion
                .padding(horizontal = 20.dp)
                .padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.Companion.width(200.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {

                Text(
                    text = label,
                    style = AppTypography.bodyMedium().copy(
                        color = if (selected) AppColors.primary() else Color.Companion.White
                    )
                )
                // A null or empty detail is skipped entirely, so the left column then holds only
                // the label.
                if (detail != null && detail.isNotEmpty()) {
                    Text(
                        text = detail,
                        style = AppTypography.caption().copy(
                            color = AppColors.textSecondary()
                        )
                    )
                }
            }

            // weight(1f) gives this part all the width left after the 200dp column and the 20dp
            // horizontal padding, and the inner column's End alignment keeps the amount and time
            // against the right edge.
            Row(
                modifier = Modifier.Companion.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.Companion.weight(1f),
                    horizontalAlignment = Alignment.End,
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // The amount and time lines are each dropped when null or empty, so an item
                    // built with only a label has an empty right side.
                    if (amount != null && amount.isNotEmpty()) {
                        Text(
                            text = amount,
                            style = AppTypography.bodyMedium().copy(
                                color = if (selected) AppColors.primary() else Color.Companion.White
                            )
                        )
                    }
                    if (time != null && time.isNotEmpty()) {
                        Text(
                            text = time,
                            style = AppTypography.caption().copy(
                                color = AppColors.textSecondary(),
                            )
                        )
                    }
                }
            }
        }
    }
}
