package app.cashdrawer.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems

import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonListView
import com.fensaren.module_home.change_schedule.money.MoneyOperateListViewModel
import com.fensaren.module_home.R

import app.format.TimezoneDateManager
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils

import theme.AppColors2
import theme.AppTypography

import ui.common.CommonCloseableDialog

/**
 * Shows a fixed-size dialog listing cash pay-in or pay-out records from the shared
 * MoneyOperateListViewModel, whose loading flag both controls the dialog's visibility and triggers
 * a refresh when it turns true.
 */
@Composable
fun MoneyOperateListDialog() {
    val model: MoneyOperateListViewModel = viewModel()
    // Runs once each time the dialog opens (loading turns true), not on every recomposition.
    LaunchedEffect(model.loading) {
        if (model.loading) {
            model.refresh()
        }
    }

    // Records are bound only once loading has completed; until then each recomposition calls
    // initRecordList again.
    if (model.loadState == LoadState.Completed) {
        // collectAsLazyPagingItems must run during composition, so it is called here on each
        // recomposition; if flow is null, pagingItems becomes null as well.
        model.pagingItems = model.flow?.collectAsLazyPagingItems()
    } else {
        model.initRecordList()
    }

    // The dialog is visible only while loading is true, and dismissing it sets loading back to
    // false, so a later reopen changes the LaunchedEffect key and refreshes again.
    CommonCloseableDialog(
        showDialog = model.loading,
        onDismissRequest = {
            model.loading = false
        },
        modifier = Modifier
            .width(691.dp)
            .height(466.dp),
    ) {
        Column(
            modifier = Modifier
                .padding(40.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // payin selects both this title and, in RecordListItem, the sign and colour of every
            // amount cell.
            Text(
                modifier = Modifier
                    .wrapContentSize(),
                text = stringResource(
                    id = if (model.payin) R.string.shift_cash_pay_in else R.string.shift_cash_pay_out
                ),
                style = AppTypography.title().copy(color = AppColors2.textPrimary())
            )
            //margin
            Spacer(modifier = Modifier.size(26.dp))

            // selectedIndex -1 and an empty listItemClick leave the rows display-only.
            CommonListView<CashDrawerOperateRecodeModel>(
                items = model.pagingItems,
                onRefresh = { model.refresh() },
                weights = getColumnWeights(),
                headerList = getHeaderList(),
                itemContent = { index, item ->
                    RecordListItem(index, item)
                },
                selectedIndex = -1,
                listItemClick = {},
            )
        }
    }
}

// Renders one cell of a record row; `it` is the column index.
@Composable
fun RecordListItem(
    it: Int,
    item: CashDrawerOperateRecodeModel
) {
    // viewModel() with the default store owner resolves the same MoneyOperateListViewModel
    // instance the dialog uses, so payin here matches the title.
    val model: MoneyOperateListViewModel = viewModel()
    // Indices 0 to 3 must stay in the same order as getHeaderList and getColumnWeights; any other
    // index renders nothing.
    when (it) {
        0 -> {
            // A null create_at shows "-"; otherwise the value goes to formatMillis with a
            // minute-precision pattern.
            Text(
                text = item.create_at?.let {
                    TimezoneDateManager.formatMillis(
                        it,
                        "yyyy-MM-dd HH:mm"
                    )
                } ?: "-",
                style = AppTypography.body().copy(color = AppColors2.textPrimary()),
                maxLines = 1,
            )
        }
        1 -> {
            Text(
                item.creator ?: "-",
                style = AppTypography.body().copy(color = AppColors2.textPrimary())
            )
        }
        2 -> {
            // The sign and the amount are separated by a space, so a pay-out of a null amount
            // renders as "- 0", while a non-null amount is formatted with its currency.
            Text(
                text = "${if (model.payin) "+" else "-"} ${
                    item.amount?.let {
                        PriceFormatter.formatWithCurrency(it)
                    } ?: "0"
                }",
                style = AppTypography.body().copy(color = if (model.payin) AppColors2.positive() else AppColors2.negative()),
                maxLines = 1,
            )
        }
        3 -> {
            // A null note becomes "-", which localizeNote returns unchanged through its else
            // branch.
            val localeNote = localizeNote(item.notes ?: "-")
            Text(
                text = localeNote,
                style = AppTypography.body().copy(color = AppColors2.textPrimary()),
                modifier = Modifier.padding(vertical = 14.dp),
            )
        }
    }
}

@Composable
fun getHeaderList(): Array<String> {
    // The header labels are resolved through stringResource, so this must be called from a
    // composable; their order defines the column meaning for indices 0 to 3.
    return arrayOf(
        stringResource(id = R.string.shift_cash_time),
        stringResource(id = R.string.shift_cash_name),
        stringResource(id = R.string.shift_cash_amount),
        stringResource(id = R.string.shift_cash_notes),
    )
}

fun getColumnWeights(): Array<Float> {
    // There is one weight per column, in header order, and the time and name columns get the
    // largest share.
    return arrayOf<Float>(1.7f, 1.7f, 1.2f, 1.0f)
}

fun localizeNote(note: String): String {
    // Matching uses exact, case-sensitive string equality, so only these five stored keys are
    // translated and any other text, including free-form notes, is displayed as stored.
    return when (note) {
        "others" -> StringResourceUtils.getString2(R.string.common_notes_other)
        "routine_deposit" -> StringResourceUtils.getString2(R.string.common_notes_routine_deposit)
        "add_change" -> StringResourceUtils.getString2(R.string.common_notes_add_change)
        "buy_inventory" -> StringResourceUtils.getString2(R.string.common_notes_buy_inventory)
        "cash_withdrawal" -> StringResourceUtils.getString2(R.string.common_notes_cash_withdrawal)
        else -> note
    }
}
