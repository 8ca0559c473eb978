/*
 * Builds the shift settlement panel in Compose from state held by ShiftViewModel. A LaunchedEffect
 * asks the view model to query unsettled transactions. The scaffold body then shows one of three
 * views: a loading spinner, the summary and transaction list, or an empty message. The summary row
 * reads totals from payDeviceListFlow and the pay channel from payChannelFlow, and tapping the
 * channel name opens a devices widget through the local isShow flag. The confirmation and result
 * dialogs follow view-model flags (confirmState, settleResultVisible), which their callbacks
 * clear.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.format.MoneyFormatter
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonLoadingView
import ui.common.EmptyStateView

// Content of the shift settlement screen: loads the unsettled transactions, shows their
// summary and list in a scaffold, and shows the dialogs whose flags are set.
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun DeJaVooGalneZaListContentView(
    onAction: (() -> Unit)? = null,
) {
    // Local flag for the devices widget. The channel name's tap sets it and the widget's dismiss
    // callback clears it. remember keeps it across recompositions, but it resets if this
    // composable leaves the composition.
    val isShow = remember { mutableStateOf(false) }
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so its state,
    // such as confirmState, survives recomposition.
    val viewModel: ShiftViewModel = viewModel()
    // The query runs on first composition and again whenever isSelectedFlag() returns a value that
    // differs from the previous composition's.
    LaunchedEffect(viewModel.isSelectedFlag()) {
        viewModel.queryUnSettledTransactionList()
    }
    // Fixed 820 dp width and full height. The empty click handler means taps on the panel's
    // background run nothing.
    Scaffold(
        modifier = Modifier
            .width(820.dp)
            .fillMaxHeight()
            .background(Color.White)
            .clickableNoIndication {},
        topBar = {
            DeJaVooGalneZaListTopView()
        },
        bottomBar = {
            DeJaVooGalneZaListBottomView(onAction)
        },
    ) { paddingValues ->
        if (viewModel.contentLoadState.value == LoadState.Loading) {
            // Loading takes priority: while contentLoadState is Loading only the spinner shows,
            // even if a list from an earlier query is still held.
            CommonLoadingView()
        } else if (viewModel.unSettledTransactions.isNotEmpty()) {
            // The Box stacks the dialogs below over the column. Because they sit in this branch,
            // none of them is composed while loading or when the list is empty.
            Box() {
                Column(Modifier.padding(12.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(), // 设置宽度
                        verticalAlignment = Alignment.CenterVertically // 设置 Row 内元素的垂直居中
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = stringResource(id = R.string.settlement_transaction_quantity) + ":",
                                style = AppTypography.bodyStyle().copy(color = AppColors2.labelColor())
                            )
                            // Falls back to 0 when payDeviceListFlow has no value or the count is
                            // null, so the value text shows "0" rather than nothing.
                            Text(
                                text = (viewModel.payDeviceListFlow.value?.all_transaction_count
                                    ?: 0).toString(),
                                style = AppTypography.bodyStyle().copy(color = AppColors2.valueColor()),
                            )
                        }
                        Spacer(modifier = Modifier.width(60.dp))
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = stringResource(id = R.string.settlement_transaction_total_amount) + ":",
                                style = AppTypography.bodyStyle().copy(color = AppColors2.labelColor())
                            )
                            // A missing amount is passed as 0L, so MoneyFormatter.formatAmount
                            // always receives a Long and produces the displayed text.
                            Text(
                                text = MoneyFormatter.formatAmount(
                                    viewModel.payDeviceListFlow.value?.all_transaction_amount ?: 0L
                                ),
                                style = AppTypography.bodyStyle().copy(color = AppColors2.valueColor()),
                            )
                        }
                        // Takes all the remaining width, so the channel row after it is pushed to
                        // the right end of the summary line.
                        Spacer(modifier = Modifier.weight(1f))
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            LazyRow(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 8.dp),
                                horizontalArrangement = Arrangement.End,
                            ) {
                                item {
                                    // collectAsState starts from null, so nothing is drawn in this
                                    // item until payChannelFlow emits a non-null channel.
                                    viewModel.payChannelFlow.collectAsState(initial = null).value?.let {
                                        // The result may be null, as the ?. calls show. In that
                                        // case painter is null and only the name is shown.
                                        val bitmap = base64ToBitmap(it.icon)
                                        // Keyed on the icon string, the BitmapPainter is built
                                        // once per distinct icon and reused across recompositions.
                                        val painter =
                                            remember(it.icon) { bitmap?.asImageBitmap()?.let { image -> BitmapPainter(image) } }


                                        // Tapping the channel name sets isShow, which composes
                                        // DevicesWidget in the Box below.
                                        Text(
                                            modifier = Modifier
                                                .padding(horizontal = 8.dp)
                                                .clickableNoIndication(onClick = {
                                                    isShow.value = true
                                                }),
                                            text = AnnotatedString(it.name.orEmpty(), SpanStyle()), // 正常文本
                                            style = AppTypography.bodyStyle()
                                                .copy(color = AppColors2.valueColor()) // 样式
                                        )


                                        // The image is drawn only when the icon produced a
                                        // painter, with its height fixed at 150 dp.
                                        if (painter != null) {
                                            Image(
                                                painter = painter,
                                                contentDescription = "收款码",
                                                modifier = Modifier.height(150.dp)
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(12.dp))

                    DeJaVooGalneZaListHeaderView()
                    // The bottom content padding equals the scaffold's bottom inset, so the last
                    // rows can scroll clear of the bottom bar.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = paddingValues.calculateBottomPadding())
                    ) {
                        // Each row gets true as its second argument only when its device_id equals
                        // the current batchSettlementState value. A divider follows every row,
                        // including the last.
                        this.itemsIndexed(items = viewModel.unSettledTransactions) { index, item ->
                            DeJaVooGalneZaListItemView(item, viewModel.batchSettlementState.value == item.device_id)
                            Divider(
                                color = AppColors2.dividerColor(),
                                thickness = 1.dp,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }
                }
                // Reading isShow.value here subscribes this scope. Setting it from the channel
                // name or the dismiss callback recomposes the scope and shows or hides the widget.
                val isFirst = isShow.value
                if (isFirst) {
                    // remember(isShow) keeps one dismiss lambda for the lifetime of the state
                    // object, so DevicesWidget gets the same instance on every recomposition.
                    DevicesWidget(
                        onDismissRequest = remember(isShow) {
                            {
                                isShow.value = false
                            }
                        },
                    )
                }
                if (viewModel.confirmState.value) {
                    // Settling does not close the dialog directly: confirmState is cleared only if
                    // checkAmount invokes the lambda it is given. Dismissing clears it at once.
                    DeJaVooConfirmSettlementDialog(
                        onSettleClicked = {
                            viewModel.checkAmount { viewModel.confirmState.value = false }
                        },
                        onDismissRequest = {
                            viewModel.confirmState.value = false
                        },
                    )
                }
                if (viewModel.settleResultVisible.value) {
                    // Closing the result dialog only clears settleResultVisible; settleItems is
                    // passed as it stands.
                    SettlementResultDialog(viewModel.settleItems,onDismiss = {viewModel.settleResultVisible.value = false})
                }
            }
        } else {
            // Shown whenever contentLoadState is not Loading and unSettledTransactions is empty,
            // whatever other value contentLoadState holds.
            EmptyStateView(text = stringResource(id = R.string.common_empty))
        }
    }
}
