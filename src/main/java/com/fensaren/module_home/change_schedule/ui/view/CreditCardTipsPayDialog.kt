/*
 * Shows a confirm dialog asking whether credit-card tips have been paid out or received. A
 * shared-shift flag read from AttendanceStateStore picks the title, the button labels and the
 * body. Shared shifts get a table of operators with a fixed header and total row around a
 * scrollable list; other shifts get a card with the total and a note below it. The table is built
 * from rows that alternate background by index and cells that cut long text with an ellipsis.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import attendance.AttendanceStateStore
import com.fensaren.module_common.ui.view.AlertDialogs
import com.fensaren.module_common.ui.view.NewButtonArrangement
import app.common.util.PriceFormatter
import com.fensaren.module_home.R
import theme.AppColorSet
import theme.AppShapes
import theme.AppTypography

/**
 * tipsSum defaults to the sum of the tip amounts but a caller may pass any total, and the shared
 * table shows it as the Total row. totalAmount is only shown and compared with availableAmount in
 * the non-shared branch.
 */
@Composable
fun CreditCardTipsPayDialog(
    showDialog: Boolean,
    totalAmount: Long,
    availableAmount: Long?,
    tips: List<OperatorTipItem> = emptyList(),
    tipsSum: Long = tips.sumOf { it.amount },
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // Read during composition from the global store; this one flag drives all three string choices
    // and which body is drawn.
    val isShared = AttendanceStateStore.isSharedShift()
    // A null availableAmount never counts as insufficient. For example, available 500 with total
    // 800 gives true, while available 800 with total 800 gives false.
    val hasInsufficient = availableAmount != null && availableAmount < totalAmount
    // The shared check comes first, so a shared shift shows the shared message even when funds are
    // short.
    val confirmStr = when {
        isShared -> stringResource(R.string.shift_cc_tips_pay_shared)
        hasInsufficient -> stringResource(R.string.shift_cc_tips_pay_insufficient)
        else -> stringResource(R.string.shift_cc_tips_pay_confirm)
    }
    val questionTitle = stringResource(
        if (isShared) R.string.shift_cc_tips_paid_all_title
        else R.string.shift_cc_tips_received_title
    )
    val confirmText = stringResource(
        if (isShared) R.string.shift_cc_tips_yes_all_paid
        else R.string.shift_cc_tips_yes_received
    )
    val cancelText = stringResource(R.string.shift_cc_tips_no_not_yet)
    // Both the cancel button and an outside dismissal call onDismiss, so the caller cannot tell
    // them apart.
    AlertDialogs.ConfirmDialog(
        showDialog = showDialog,
        title = questionTitle,
        confirmText = confirmText,
        cancelText = cancelText,
        buttonArrangement = NewButtonArrangement.Horizontal,
        showCancelButton = true,
        onConfirm = onConfirm,
        onCancel = onDismiss,
        onDismiss = onDismiss
    ) {
        if (isShared) {
            // Here confirmStr is always the shared-shift string, because isShared already chose it
            // in the when above.
            SharedShiftCreditCardTipsContent(tips, tipsSum, confirmStr)
        } else {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The card shows totalAmount through PriceFormatter on a rounded background, with
                // its label above.
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .background(AppColorSet.amountCardBackground(), RoundedCornerShape(8.dp))
                        .padding(vertical = 20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.shift_cc_tips_to_pay),
                        style = AppTypography.body().copy(color = AppColorSet.textPrimary())
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = PriceFormatter.format(totalAmount),
                        style = AppTypography.headline().copy(color = AppColorSet.textPrimary())
                    )
                }
                Spacer(Modifier.height(16.dp))
                Text(
                    text = confirmStr,
                    style = AppTypography.message().copy(color = AppColorSet.textSecondary()),
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center
                )
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

@Composable
fun SharedShiftCreditCardTipsContent(
    tips: List<OperatorTipItem>,
    total: Long,
    confirmStr: String
) {
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
        // Clipping the outer column to the table shape rounds the header and the total row
        // together as one block.
        Column(modifier = Modifier.fillMaxWidth().clip(AppShapes.tableShape()), horizontalAlignment = Alignment.Start) {
            Row(
                modifier = Modifier.fillMaxWidth().height(48.dp).background(AppColorSet.tableHeaderBackground()),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CreditCardTipsTableCell(modifier = Modifier.weight(1f), text = stringResource(R.string.shift_cc_tips_employees), style = AppTypography.body().copy(color = AppColorSet.tableHeaderText(), lineHeight = 18.sp))
                // Only the pay column header may wrap to two lines; every other cell keeps the
                // default of one.
                CreditCardTipsTableCell(modifier = Modifier.weight(1f), text = stringResource(R.string.shift_cc_tips_pay_column), style = AppTypography.body().copy(color = AppColorSet.tableHeaderText(), lineHeight = 18.sp), maxLines = 2)
            }
            // Only the operator rows scroll, up to 200dp tall, so the header and the total row
            // stay in view.
            Column(modifier = Modifier.fillMaxWidth().heightIn(max = 200.dp).verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.Start) {
                tips.forEachIndexed { index, t -> CreditCardTipsTableRow(index, t.name, PriceFormatter.format(t.amount)) }
            }
            // Passing tips.size as the index carries the alternating colour on past the last tip
            // row. With 3 tips (indices 0 to 2) the total row gets index 3 and the odd colour.
            CreditCardTipsTableRow(tips.size, stringResource(R.string.common_total), PriceFormatter.format(total), true)
        }
        Spacer(Modifier.height(12.dp))
        Text(text = confirmStr, modifier = Modifier.fillMaxWidth(), style = AppTypography.hint().copy(color = AppColorSet.textHint(), lineHeight = 24.sp), textAlign = androidx.compose.ui.text.style.TextAlign.Center)
        Spacer(Modifier.height(20.dp))
    }
}

@Composable
fun CreditCardTipsTableRow(index: Int, name: String, price: String, isSummary: Boolean = false) {
    // The summary row uses the emphasised body style; both styles share the row text colour and
    // line height.
    val rowTextStyle = (if (isSummary) AppTypography.bodyEmphasis() else AppTypography.body()).copy(color = AppColorSet.tableRowText(), lineHeight = 20.sp)
    // Alternate row backgrounds by index
    Row(modifier = Modifier.fillMaxWidth().height(40.dp).background(if (index % 2 == 0) AppColorSet.tableRowEven() else AppColorSet.tableRowOdd()), verticalAlignment = Alignment.CenterVertically) {
        CreditCardTipsTableCell(modifier = Modifier.weight(1f), text = name, style = rowTextStyle)
        CreditCardTipsTableCell(modifier = Modifier.weight(1f), text = price, style = rowTextStyle)
    }
}

@Composable
fun CreditCardTipsTableCell(modifier: Modifier, text: String, style: TextStyle, maxLines: Int = 1) {
    // The padding is added after the caller's weight modifier, so it insets the text inside the
    // weighted width.
    Box(modifier = modifier.padding(horizontal = 16.dp), contentAlignment = Alignment.CenterStart) {
        // Long names or prices are cut with an ellipsis instead of wrapping, which keeps the fixed
        // row heights of 40dp and 48dp.
        Text(text = text, style = style, overflow = TextOverflow.Ellipsis, maxLines = maxLines)
    }
}
