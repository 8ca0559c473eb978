/*
 * Builds a settlement overlay that lists a shop's unsettled card transactions with their count,
 * total, terminal and per-row details, plus actions to cancel, open auto-settlement settings or
 * start a batch settlement. Every composable here obtains the same ShiftViewModel through
 * viewModel(), so the selected flag, the load states, the transaction list and the terminal
 * strings are shared state that one part writes and another reads. GalneZaListView shows the
 * overlay only while the selected flag is set and, once loading completes, picks a content view by
 * pay channel. GalneZaListContentView starts the unsettled-transaction query and arranges the top
 * bar, summary row, table header, rows and bottom bar. Clearing the selected flag from any dismiss
 * path is what hides the overlay again.
 */
package galneza.ui

import android.app.Activity
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.ToastUtil
import com.fensaren.module_home.change_schedule.shift_detail.view.DeJaVooGalneZaListContentView
import com.fensaren.module_home.change_schedule.shift_detail.view.galneZaItems
import app.ext.clickableNoIndication
import ext.orFalse
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import app.log.MBLogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.model.errorInfo
import com.fensaren.data.shop.model.isDeJaVooPay
import com.fensaren.data.shop.model.isWyndMePay
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_data.R as DataR
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonLoadingView
import ui.common.EmptyStateView
import ui.common.LoadingWithText
import ui.common.SecondaryActionButton

@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun GalneZaListBottomView(onCancel: (() -> Unit)? = null) {
    // Resolved from the same ViewModelStoreOwner as the other composables here, so this reads the
    // same transaction list and settlement strings the content view shows.
    val shiftViewModel = viewModel<ShiftViewModel>()
    Column(
        modifier = Modifier
            .background(Color.White)
            .fillMaxWidth()
            .height(72.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // One-pixel separator between the list above and the buttons; it takes one of the Column's
        // 16 dp gaps, leaving the 72 dp bar for divider plus buttons.
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp),
            color = AppColors2.dividerColor()
        )
        // Both buttons get weight 1f, so Cancel alone fills the row and the two share it equally
        // when the settle button is present.
        Row(
            modifier = Modifier
                .background(Color.White)
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
        // Cancel
        SecondaryActionButton(
            modifier = Modifier.weight(1f),
            text = stringResource(id = R.string.common_cancel),
            onClick = {
                onCancel?.invoke()
                shiftViewModel.setSelectedFlag(false)
            }
        )
        // End Batch Settlement
        if (shiftViewModel.unSettledTransactions.isNotEmpty()) {
            // The settle button exists only while there is at least one unsettled transaction, so
            // an empty list offers Cancel alone.
            ActionButton(
                modifier = Modifier.weight(1f),
                text = stringResource(id = R.string.end_batch_settlement),
                onClick = {
                    if (shiftViewModel.batchSettlementState.value.isBlank()) {
                        ToastUtil.showTextRes(R.string.pad_please_connect_the_pax)
                    } else {
                        // Setting this shared flag is the only effect here; whatever observes
                        // showPinDialog decides what happens next.
                        shiftViewModel.showPinDialog.value = true
                    }
                }
            )
        }
        }
    }
}

@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun GalneZaListContentView(onCancel: (() -> Unit)? = null) {
    // Same ShiftViewModel instance as the bottom bar and header, so the query started below feeds
    // the rows they render.
    val shiftViewModel = viewModel<ShiftViewModel>()
    // Keyed on the selected flag, so the query runs when this view first composes and again
    // whenever the flag's value changes while it stays composed.
    LaunchedEffect(shiftViewModel.isSelectedFlag()) {
        shiftViewModel.queryUnSettledTransactionList()
    }
    // Fixed 820 dp wide panel; the parent Box aligns it to the top end, so it sits as a side sheet
    // over the overlay.
    Scaffold(
        topBar = {
            GalneZaListTopView()
        },
        bottomBar = {
            GalneZaListBottomView(onCancel)
        },
        modifier = Modifier
            .width(820.dp)
            .fillMaxHeight()
            .background(Color.White)
            .clickableNoIndication {
                // 消费点击事件，防止事件穿透
            }
    ) {
        // While the content query is loading, the whole body is replaced by a spinner; summary,
        // header and rows appear only after it leaves Loading.
        if (shiftViewModel.contentLoadState.value == LoadState.Loading) {
            CommonLoadingView()
        } else {
            // With no unsettled transactions, the empty-state view is shown instead of totals and
            // header.
            if (shiftViewModel.unSettledTransactions.isNotEmpty()) {

                Column(modifier = Modifier.padding(12.dp)) {
                    // Summary row: count and amount on the left, a weighted spacer, then the
                    // terminal label pushed to the right edge.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(
                            text = "${stringResource(id = R.string.settlement_transaction_quantity)}:",
                            style = AppTypography.body().copy(color = AppColors2.textTitle())
                        )
                        // Count and amount come from payDeviceListFlow, not from the size of
                        // unSettledTransactions, and both fall back to 0 while that value is null.
                        Text(
                            text = "${shiftViewModel.payDeviceListFlow.value?.all_transaction_count ?: 0}",
                            style = AppTypography.body().copy(color = AppColors2.textAccent())
                        )
                    }
                    Spacer(modifier = Modifier.width(60.dp))
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(
                            text = "${stringResource(id = R.string.settlement_transaction_total_amount)}:",
                            style = AppTypography.body().copy(color = AppColors2.textTitle())
                        )
                        Text(
                            text = MoneyFormatter.formatCurrency(
                                shiftViewModel.payDeviceListFlow.value?.all_transaction_amount ?: 0
                            ),
                            style = AppTypography.body().copy(color = AppColors2.textAccent())
                        )
                    }
                    Spacer(modifier = Modifier.weight(1f))
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(
                            text = "${stringResource(id = R.string.settlement_device_id)}:",
                            style = AppTypography.body().copy(color = AppColors2.textTitle())
                        )
                        // A terminal label appears only when batchSettlementState is non-empty and
                        // paxNo is non-blank, e.g. state "S" with paxNo "P" gives "S(P)"; either
                        // missing value shows the no-terminal string.
                        val tempDeviceIdStr =
                            if (shiftViewModel.batchSettlementState.value.isNotEmpty()) {
                                if (!shiftViewModel.paxNo.value.isNullOrBlank()) {
                                    "${shiftViewModel.batchSettlementState.value}(${shiftViewModel.paxNo.value})"
                                } else {
                                    stringResource(id = R.string.settlement_no_pax)
                                }
                            } else {
                                stringResource(id = R.string.settlement_no_pax)
                            }
                        Text(
                            text = tempDeviceIdStr,
                            style = AppTypography.body().copy(color = AppColors2.textAccent())
                        )

                    }
                    }

                    Spacer(modifier = Modifier.height(12.dp))
                    GalneZaListHeaderView()
                    // The Scaffold's bottom padding is applied as content padding so the last rows
                    // can scroll above the 72 dp bottom bar instead of ending under it.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = it.calculateBottomPadding())
                    ) {
                        // Rows are emitted by galneZaItems from the same view model, so the list
                        // follows unSettledTransactions.
                        galneZaItems(shiftViewModel)
                    }
                }
            } else {
                EmptyStateView(text = stringResource(id = R.string.common_empty))
            }
        }
    }
}

@Composable
fun GalneZaListHeaderView() {
    val shiftViewModel = viewModel<ShiftViewModel>()
    // Header row of the transaction table; its cell sizing must match GalneZaListItemView for
    // columns to line up.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp)
            .background(AppColors2.headerBackground()),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each header gets weight 1f and 12 dp start padding, the same as each item cell, so
        // headers align with the row cells when tableHeaders holds one title per item cell.
        for (index in 0 until shiftViewModel.tableHeaders.size) {
            val item = shiftViewModel.tableHeaders[index]
            Text(
                text = item,
                modifier = Modifier.padding(start = 12.dp).weight(1f),
                color = AppColors2.textPrimary(),
                style = AppTypography.body(),
                textAlign = TextAlign.Start
            )
        }
    }
}

/**
 * Renders one transaction as nine equally weighted cells; isCurrentDevice replaces the device name
 * and id with a fixed label.
 */
@Composable
fun GalneZaListItemView(item: UnSettledTransactionModel, isCurrentDevice: Boolean) {
    /*Table Number/Transaction#
  Auth Code
  Payment Method
  Settlement Status(Settled, Unsettled)
  Transaction Amount
  Device ID
  Tips Amount
  Payment Time
  Error Message*/
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Table number and pick-up code combine as: table "5" with code "12" gives "5(#12)", code
        // only gives "#12", table only gives "5", neither gives an empty string.
        val tableNumStr = buildString {
            if (item.table_num.isNullOrBlank()) {
                if (!item.pick_up_code.isNullOrBlank()) {
                    append("#")
                    append(item.pick_up_code)
                }
            } else {
                append("${item.table_num}")
                if (!item.pick_up_code.isNullOrBlank()) {
                    append("(#")
                    append("${item.pick_up_code}")
                    append(")")
                }
            }
        }
        // An empty combined string shows "-" so the cell never renders blank.
        Text(
            text = tableNumStr.ifEmpty { "-" },
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            color = AppColors2.textPrimary(),
            style = AppTypography.body()
        )
        // A null auth code shows "-"; an empty but non-null one is shown as it is.
        Text(
            text = item.auth_code ?: "-",
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            color = AppColors2.textPrimary(),
            style = AppTypography.body()
        )
        // 支付方式
        Text(
            text = if (!item.external_channel.isNullOrEmpty()) {
                "${item.external_channel}(${item.payment_no})"
            } else {
                "-"
            },
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            color = AppColors2.textPrimary(),
            style = AppTypography.body()
        )

        // Wrapping the badge in a weighted Row lets the Box size to its text while the column
        // still takes an equal share of the width.
        Row(
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null is_settled counts as unsettled via orFalse, so the badge colour, label and
            // text colour all take the unsettled branch.
            Box(
                modifier = Modifier
                    .clip(AppShapes.card())
                    .height(24.dp)
                    .background(if (item.is_settled.orFalse()) AppColors2.settledColor() else AppColors2.unsettledColor()),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                        .align(Alignment.Center),
                    text = stringResource(if (item.is_settled.orFalse()) R.string.end_settlement else R.string.end_unsettlement),
                    style = AppTypography.title().copy(color = if (item.is_settled.orFalse()) AppColors2.settledTextColor() else AppColors2.unsettledTextColor())
                )
            }

        }

        // A null amount is formatted as 0 rather than shown as "-".
        Text(
            text = MoneyFormatter.formatAmount(item.amount ?: 0),
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            color = AppColors2.textPrimary(),
            style = AppTypography.body()
        )

        // For another device the name and id stack on two lines, e.g. name "A" and id "7" give
        // "A\n(7)"; an id alone gives "\n(7)", and when both are missing the cell is empty.
        Text(
            text = if (isCurrentDevice) {
                StringUtils.getString(DataR.string.settlement_current_device)
            } else {
                (item.device_name ?: "") + (if (item.device_id?.isNotEmpty().orFalse()) "\n(" + item.device_id!! + ")" else "")
            },
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            color = AppColors2.textPrimary(),
            style = AppTypography.body()
        )

        // Tips sit inside a weighted Row, so the Text itself needs no weight to keep column
        // alignment.
        Row(
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // No tips object shows "-", while a tips object with a null amount is formatted as 0.
            Text(
                text = item.tips?.let { MoneyFormatter.formatAmount(it.amount ?: 0) } ?: "-",
                color = AppColors2.textPrimary(),
                style = AppTypography.body()
            )
        }

        // A null checkout_time is passed as 0 millis to TimezoneDateManager with the
        // minute-precision pattern.
        Text(
            text = TimezoneDateManager.formatMillis(
                item.checkout_time ?: 0, "yyyy-MM-dd HH:mm"
            ),
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            color = AppColors2.textPrimary(),
            style = AppTypography.body()
        )
        // Two halves joined by "/": capture status "X" with no error gives "capture X/-", and with
        // neither present the cell reads "-/-".
        val captureErrorMsgStr =
            (if (item.capture_status.isNullOrBlank()) {
                "-"
            } else {
                "capture ${item.capture_status}"
            }) + "/" + item.errorInfo.let { it.ifEmpty { "-" } }
        Text(
            text = captureErrorMsgStr,
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            color = AppColors2.warningColor(),
            style = AppTypography.body()
        )
    }
}

/**
 * Top bar with the title, the auto-settlement entry and two more labelled entries, followed by a
 * divider.
 */
@Composable
fun GalneZaListTopView() {
    val shiftViewModel = viewModel<ShiftViewModel>()
    val context = LocalContext.current
    // The cast needs the composition's context to be an Activity; with any other context Kotlin's
    // as throws ClassCastException.
    val activity = context as Activity
    // Both values are remembered per composition, so the tap counter survives recomposition but
    // restarts if the top bar leaves and re-enters composition.
    val clickCount = remember { mutableStateOf(0) }
    val lastClickTime = remember { mutableStateOf(System.currentTimeMillis()) }

    Column(modifier = Modifier.background(Color.White).fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp)) {
                Text(
                    text = stringResource(id = R.string.end_transaction_settlement),
                    modifier = Modifier
                        .padding(vertical = 14.dp)
                        .clickableNoIndication {
                            val currentTime = System.currentTimeMillis()
                            // A gap of more than 2000 ms since the previous tap restarts the
                            // count, so only a quick uninterrupted burst can reach the threshold.
                            if (currentTime - lastClickTime.value > 2000) {
                                clickCount.value = 0 // 重置点击次数
                            }
                            // The timestamp is refreshed on every tap, so the 2000 ms window is
                            // measured between consecutive taps, not from the first tap.
                            lastClickTime.value = System.currentTimeMillis()
                            // Taps 1 through 20 raise the count from 0 to 20; the 21st quick tap
                            // finds it at 20, forces the batch close, logs the current time and
                            // starts over from 0.
                            if (clickCount.value >= 20) {
                                shiftViewModel.forceBatchClose(activity)
                                MBLogUtils.logDates(TimeUtils.getNowString())
                                clickCount.value = 0
                            } else {
                                clickCount.value++
                            }
                        },
                    style = AppTypography.label().copy(color = AppColors2.textPrimary())
                )
                // Weighted spacer pushes the three entries to the right end of the bar, after the
                // title.
                Spacer(modifier = Modifier.weight(1f))
                Row {
                Row(
                    modifier = Modifier
                        .clickableNoIndication {
                            // Only sets the view model's pax flag; whatever observes that flag
                            // shows the auto-settlement settings.
                            shiftViewModel.setPaxFlagVisible(true)
                        }
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_settlement_setting),
                        contentDescription = null
                    )

                    Text(
                        stringResource(id = R.string.settlement_auto_settlement),
                        modifier = Modifier.padding(vertical = 14.dp),
                        textAlign = TextAlign.Center,
                        style = AppTypography.title().copy(color = AppColors2.textTitle())
                    )

                }
                // Laid out the same way as the auto-settlement entry, with its own icon and label.
                Row(
                    modifier = Modifier
                        .clickableNoIndication {
                        }
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_settlement_history),
                        contentDescription = null
                    )

                    Text(
                        stringResource(id = R.string.settlement_settlement_record),
                        modifier = Modifier.padding(vertical = 14.dp),
                        textAlign = TextAlign.Center,
                        style = AppTypography.title().copy(color = AppColors2.textTitle())
                    )
                }
                // Uses the same history icon as the previous entry, with the history label.
                Row(
                    modifier = Modifier
                        .clickableNoIndication {
                        }
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_settlement_history),
                        contentDescription = null
                    )

                    Text(
                        stringResource(id = R.string.settlement_history),
                        modifier = Modifier.padding(vertical = 14.dp),
                        textAlign = TextAlign.Center,
                        style = AppTypography.title().copy(color = AppColors2.textTitle())
                    )
                }
                }
        }
        
        // Full-width one-pixel line separating the top bar from the summary below.
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp),
            color = AppColors2.dividerColor()
        )
    }
}

@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun GalneZaListView(onCancel: (() -> Unit)? = null) {
    // Same ShiftViewModel the content views use, so their cancel actions and this overlay see the
    // same selected flag.
    val shiftViewModel = viewModel<ShiftViewModel>()
    // Whenever the selected flag changes and is now false, onCancel runs, so clearing the flag
    // from anywhere also notifies the caller.
    LaunchedEffect(shiftViewModel.isSelectedFlag()) {
        if (!shiftViewModel.isSelectedFlag()) {
            onCancel?.invoke()
        }
    }
    // Nothing is composed while the flag is false, which also removes the content view and its
    // query effect.
    if (shiftViewModel.isSelectedFlag()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors2.overlayBackground())
                .clickableNoIndication {
                    // Tapping the dim backdrop dismisses the overlay only while no detail is open;
                    // during a detail load the backdrop taps are ignored.
                    if (!shiftViewModel.isDetailOpen) {
                        onCancel?.invoke()
                        shiftViewModel.setSelectedFlag(false)
                    }
                },
            contentAlignment = Alignment.TopEnd
        ) {
            // Until loadState reaches Completed the channel is not known yet, so a loading label
            // fills the overlay instead of any list.
            if (shiftViewModel.loadState.value == LoadState.Completed) {
                // DeJaVoo is checked first, then WyndMe; any other channel, including an empty
                // list, falls through to the default content view.
                if (shiftViewModel.payChannelList.value.isDeJaVooPay()) {
                    DeJaVooGalneZaListContentView(onCancel)
                } else if (shiftViewModel.payChannelList.value.isWyndMePay()) {
                    wyndMeGalneZaListContentView(onCancel)
                } else {
                    GalneZaListContentView(onCancel)
                }
            } else {
                LoadingWithText(text = stringResource(id = R.string.common_loading))
            }
            // Drawn after the content inside the same Box, so this second loading label sits on
            // top of the list while a detail is opening.
            if (shiftViewModel.isDetailOpen) {
                LoadingWithText(text = stringResource(id = R.string.common_loading))
            }
        }

    }
}

/**
 * The settlement list of a shop whose card terminals are WyndMe's: their transactions are settled
 * through the server, so the list is the default channel's (unsettled transactions, totals, the
 * terminal and its settle button).
 */
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun wyndMeGalneZaListContentView(onCancel: (() -> Unit)? = null) {
    // Passes onCancel through unchanged, so cancelling here behaves exactly as in the default
    // content view, including clearing the selected flag.
    GalneZaListContentView(onCancel)
}
