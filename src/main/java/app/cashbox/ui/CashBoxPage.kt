/*
 * Builds the cash box screen: a fixed-height top bar, a filter bar, then a white card on the page
 * background holding a section title, the pay-in and pay-out totals and the cash history list.
 * Everything the page reads comes from the passed CashBoxViewModel. Dialog visibility flags, the
 * selection mode and the note lists go to two pay-in and pay-out dialogs. The connect dialog gets
 * the first-open value, and the remaining dialogs are called with no arguments. TotalPayInOut
 * shows the two totals taken from the view model's current cash operation.
 */
package app.cashbox.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.cashbox.CashHistoryListView
import app.cashbox.CustomNoteDialog
import app.cashbox.PayInOrOutDialog
import app.cashbox.SectionTitle
import app.cashbox.ShiftHasNotStartedDialogView
import app.common.util.PriceFormatter
import app.ext.decorate
import cashbox.filter.FilterBar
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel
import dialog2.CashBoxConnectDialog
import theme.AppColors2
import theme.AppTypography

/**
 * The dialogs are called after the main Column rather than inside it, so they take no part in the
 * column's top-down arrangement of bar, filter and card.
 */
@Composable
fun CashBoxPage(viewModel: CashBoxViewModel) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 顶部标题栏
        Box(
            modifier = Modifier
                .height(52.dp)
                .fillMaxWidth()
                .background(AppColors2.topBarBackground())
                .decorate()
        )

        // 顶部按钮
        FilterBar()

        // 主体内容
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.pageBackground())
            , contentAlignment = Alignment.TopStart
        ) {
            // Padding is applied on both sides of the white background: the first 16dp leaves a
            // margin of page background around the card, and the second insets the title, totals
            // and list inside the white area.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)
                    .background(Color.White)
                    .padding(16.dp)
                ,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 标题
                SectionTitle()

                Spacer(Modifier.height(24.dp))

                // 总统计区
                TotalPayInOut(viewModel)


                Spacer(Modifier.height(12.dp))

                // 历史记录
                CashHistoryListView()
            }
        }
    }

    // 存钱 / 取钱 弹窗
    PayInOrOutDialog(
        isShow = viewModel.getShowAddNoteDialog(),
        type = "pay_in",
        noteList = if (viewModel.getSelectionMode().value) viewModel.getPendingCustomNotes() else viewModel.getPayInOptions()
    )
    // This is the pay-out counterpart of the dialog above, but its visibility follows the
    // delete-dialog flag. In selection mode both dialogs receive the same pending custom notes
    // instead of their own pay-in or pay-out options.
    PayInOrOutDialog(
        isShow = viewModel.getShowDeleteDialog(),
        type = "pay_out",
        noteList = if (viewModel.getSelectionMode().value) viewModel.getPendingCustomNotes() else viewModel.getPayOutOptions()
    )

    // 新增或编辑自定义 Custom Note 弹窗
    CustomNoteDialog()

    // 连接 Cash Box 弹窗
    CashBoxConnectDialog(viewModel.getFirstOpenCashBox())

    // 未开班 Cash Box 弹窗
    ShiftHasNotStartedDialogView()
}

/**
 * Puts the total pay-in and total pay-out side by side in one row. Each is a single Text built
 * from two spans, a label-coloured caption ending in ": " and an amount-coloured formatted value.
 */
@Composable
fun TotalPayInOut(viewModel: CashBoxViewModel) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        Text(
            text = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(color = AppColors2.labelText())
                ) {
                    append("${stringResource(R.string.shift_cash_total_pay_in)}: ")
                }
                withStyle(
                    style = SpanStyle(color = AppColors2.amountText())
                ) {
                    // When the cash operation value is null, the total falls back to 0L, so the
                    // formatted zero is shown instead of an empty amount; the pay-out total below
                    // uses the same fallback.
                    append("${PriceFormatter.format(viewModel.getCashOperation().value?.total_pay_in ?: 0L)}")
                }
            },
            style = AppTypography.body(),
        )
        Spacer(Modifier.width(32.dp))
        Text(
            text = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(color = AppColors2.labelText())
                ) {
                    append("${stringResource(R.string.shift_cash_total_pay_out)}: ")
                }
                withStyle(
                    style = SpanStyle(color = AppColors2.amountText())
                ) {
                    append("${PriceFormatter.format(viewModel.getCashOperation().value?.total_pay_out ?: 0L)}")
                }
            },
            style = AppTypography.body(),
        )
    }
}
