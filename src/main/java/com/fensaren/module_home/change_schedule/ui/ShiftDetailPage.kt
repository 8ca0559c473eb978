/*
 * Draws the shift detail screen, which shows a loading text, an empty placeholder, or a scrolling
 * list of sections with a fixed bottom action bar, a toast and dialogs. ShiftViewModel supplies
 * the end-of-day status, the recent-transaction sync flag and which shift detail is loaded.
 * ShiftManagementViewModel holds the print switch and the visibility of the message and tips
 * dialogs. collectShiftIds chooses the ids to load, effects request them and reload them after a
 * sync ends, and the derived actionsDisabled flag gates the print and end-shift buttons. The
 * helpers below add dash fallbacks, filter end-of-day report sections by view and sum the start
 * cash.
 */
package com.fensaren.module_home.change_schedule.ui

import endofday.report.ReportData
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_common.ui.ui_3_0.ButtonEnableStyle
import com.fensaren.module_common.ui.view.CommonLazyColumnScrollbar
import com.fensaren.module_common.ui.screen2.components.CommonToastSize
import com.fensaren.module_common.ui.view.ToastMessage
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel
import com.fensaren.module_home.change_schedule.shift_detail.EndOfDayLabel
import com.fensaren.module_home.change_schedule.ui.view.ShiftDetailSections
import com.fensaren.module_home.change_schedule.ui.view.ShiftMessageDialog
import com.fensaren.module_home.change_schedule.ui.view.UnenteredTipsDialog
import com.fensaren.module_home.change_schedule.view_model.ShiftManagementViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import app.format.TimezoneDateManager
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppColorSet
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import app.print2.DurationFormatter

/**
 * ShiftDetailEmptyView：无数据占位。
 */
@Composable
private fun ShiftDetailEmptyView() {
    val textColor = AppColorSet.emptyText()
    // The outer box fills the page and centres the column, so the image and message sit in the
    // middle of the free space.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.ic_empty_data),
                contentDescription = null,
                modifier = Modifier.size(160.dp)
            )
            Text(
                text = stringResource(R.string.shift_no_shift_available),
                textAlign = TextAlign.Center,
                style = AppTypography.body().copy(color = textColor)
            )
        }
    }
}

/**
 * ShiftDetailPage：班次详情页（含列表、固定按钮区）。
 */
@Composable
fun ShiftDetailPage(
    shift: ShiftInfoItemModel? = null,
    isManager: Boolean = false,
    shiftList: List<ShiftInfoItemModel> = emptyList(),
    onEndShift: () -> Unit = {},
    shiftInfoPage: () -> Unit = {},
) {
    val breakPageViewModel: ShiftManagementViewModel = viewModel()
    val viewModel: ShiftViewModel = viewModel()
    val coroutineScope = rememberCoroutineScope()
    // This is recomputed on every recomposition. Lists compare by content, so the LaunchedEffect
    // keyed on it restarts only when the ids really change. A manager gets every non-blank id in
    // the list, anyone else gets at most the one shift id.
    val selectedIds = collectShiftIds(shift, isManager, shiftList)

    // Set only when a disabled button is tapped while transactions are processing. It is cleared
    // when the toast dismisses itself or when the actions become enabled again.
    val showProcessingToast = remember { mutableStateOf(false) }
    // Last seen value of the recent-transactions sync flag
    val isFetching = remember { mutableStateOf(false) }

    // True only if the status has loaded and reports processing. A status that is not loaded yet,
    // or a null status, counts as not syncing here.
    val isEndOfDaySyncing = if (viewModel.isEndOfDayStatusLoaded()) {
        val endOfDayStatus = viewModel.endOfDayStatus().value
        endOfDayStatus?.isProcessing() == true
    } else {
        false
    }
    // Blocks actions until the status is known, and also during a sync or end-of-day processing.
    // Example: loaded=true, syncing=false, status processing=true gives true.
    val recentTransactionsProcessing =
        !viewModel.isEndOfDayStatusLoaded() || viewModel.isSyncingRecentTransactions() || isEndOfDaySyncing
    // The detail counts as ready only when it is not loading and the loaded id matches the first
    // selected id. For a manager that is the first id in the list. An empty id list is never
    // ready.
    val shiftDetailLoaded = selectedIds.isNotEmpty() && !viewModel.isLoadingShiftDetail() &&
        viewModel.loadedShiftId() == selectedIds.firstOrNull()
    // Example: nothing processing but a detail loaded for another shift id, so
    // shiftDetailLoaded=false and the buttons stay disabled.
    val actionsDisabled = recentTransactionsProcessing || !shiftDetailLoaded

    // Asks the view model to load the selected shifts each time the id set changes. An empty set
    // loads nothing, so the page keeps whatever it held before.
    LaunchedEffect(selectedIds) {
        if (selectedIds.isNotEmpty()) {
            viewModel.selectShifts(selectedIds)
        }
    }
    // isFetching holds the previous sync value and is read before it is overwritten. A
    // true-to-false change (sync just ended) reloads the shifts with the extra true argument. This
    // happens only if the status has loaded and is not still processing. Example: previous true,
    // now false, status null gives a reload, and then isFetching becomes false.
    LaunchedEffect(viewModel.isSyncingRecentTransactions()) {
        // Reload once the sync has just finished
        if (isFetching.value && !viewModel.isSyncingRecentTransactions() && viewModel.isEndOfDayStatusLoaded()) {
            val status = viewModel.endOfDayStatus().value
            if (status == null || !status.isProcessing()) {
                viewModel.selectShifts(selectedIds, true)
            }
        }
        isFetching.value = viewModel.isSyncingRecentTransactions()
    }
    // Hides a pending toast as soon as the buttons become usable, so it does not linger after
    // processing ends.
    LaunchedEffect(actionsDisabled) {
        if (!actionsDisabled) {
            showProcessingToast.value = false
        }
    }

    // For managers this is always false, whatever the view model's print switch says.
    val printDisabled = breakPageViewModel.isPrintDisabled() && !isManager

    val pageBackground = AppColorSet.pageBackground()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground),
        contentAlignment = Alignment.TopStart
    ) {
        // The loading text replaces the page only when there is no list yet. If a list exists, the
        // content stays visible while shifts reload.
        if (viewModel.isLoadingShifts().value && shiftList.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.common_loading),
                    style = AppTypography.loading().copy(color = Color.White)
                )
            }
        } else {
            // An explicit shift wins, otherwise the first listed shift is used. If both are
            // absent, the empty view is shown.
            val currentShift: ShiftInfoItemModel? = shift ?: shiftList.firstOrNull()
            if (currentShift != null) {
                val listState = rememberLazyListState()
                Column(
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The banner follows only end-of-day processing. A plain recent-transaction
                    // sync disables the buttons but shows no banner.
                    if (isEndOfDaySyncing) {
                        RecentTransactionsSyncBanner(
                            Modifier
                                .padding(start = 20.dp, end = 20.dp, top = 20.dp)
                        )
                    }
                    // weight(1f) gives the scrollbar and list all the height the banner leaves. A
                    // single item holds every section, so the whole detail scrolls as one block.
                    CommonLazyColumnScrollbar(listState, Modifier.weight(1f), true, true) {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = listState,
                            contentPadding = PaddingValues(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 20.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            item {
                                ShiftDetailSections(viewModel, currentShift, isManager, shiftList, printDisabled)
                            }
                        }
                    }
                }
                // Aligned to the bottom of the outer Box, this bar is drawn over the list rather
                // than below it in the column.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                ) {
                    // Managers see only the cash drawer button. onAction1 is wired as the
                    // disabled-click handler, so tapping a disabled button shows the toast only
                    // when the cause is processing. If the cause is only an unloaded detail, the
                    // tap does nothing.
                    ShiftActionButtonsFixed(
                        shiftData = currentShift,
                        backgroundColor = pageBackground,
                        showShiftActions = !isManager,
                        actionsEnabled = !actionsDisabled,
                        onAction1 = {
                            if (recentTransactionsProcessing) {
                                showProcessingToast.value = true
                            }
                        },
                        onAction2 = {
                            if (PriceFormatter.isEnabled()) {
                                // This reads the shift parameter, not currentShift. A null shift,
                                // null tips or null count is treated as zero unentered tips.
                                val unentered = shift?.tips?.un_enter_tips_count
                                if ((unentered ?: 0L) > 0L) {
                                    // With unentered tips, the dialog opens and the lambda returns
                                    // early, so the shift does not end until the dialog's confirm
                                    // path calls onEndShift.
                                    breakPageViewModel.tipsAlertVisible().value = true
                                    return@ShiftActionButtonsFixed
                                }
                            }
                            onEndShift()
                        },
                        onAction3 = shiftInfoPage
                    )
                }
                // Both callbacks only hide the dialog. The text and items come straight from the
                // view model state.
                ShiftMessageDialog(
                    breakPageViewModel.messageDialogVisible().value,
                    {
                        breakPageViewModel.messageDialogVisible().value = false
                    },
                    breakPageViewModel.messageDialogText().value,
                    breakPageViewModel.messageDialogItems().value,
                    {
                        breakPageViewModel.messageDialogVisible().value = false
                    }
                )
                UnenteredTipsDialog(
                    breakPageViewModel.tipsAlertVisible().value,
                    {
                        breakPageViewModel.tipsAlertVisible().value = false
                    },
                    shift,
                    {
                        breakPageViewModel.tipsAlertVisible().value = false
                        coroutineScope.launch {
                        }
                    },
                    {
                        // The dialog is hidden before the shift ends, so it is not still visible
                        // if onEndShift leaves the page.
                        breakPageViewModel.tipsAlertVisible().value = false
                        onEndShift()
                    }
                )
            } else {
                ShiftDetailEmptyView()
            }
        }
        // The toast stays for 3000 ms. Its dismiss callback clears the flag so it can be shown
        // again later.
        if (showProcessingToast.value) {
            ToastMessage(
                stringResource(R.string.shift_recent_transactions_processing),
                com.fensaren.module_common.R.drawable.ic_toast_tips,
                CommonToastSize.MAX,
                3000L,
                { showProcessingToast.value = false }
            )
        }
    }
}

/**
 * valueOrDash：空字符串替换为短横线。
 */
private fun valueOrDash(value: String?): String {
    // Null, empty and whitespace-only values all become "-". For example "  " gives "-", while "a"
    // stays "a".
    return value?.takeIf { !it.isBlank() } ?: "-"
}

/**
 * formatDurationOrDash：毫秒转分钟后格式化。
 */
private fun formatDurationOrDash(durationMs: Long?): String {
    // Milliseconds go to whole minutes by integer division. 5_400_000 ms gives 90 minutes, and
    // 119_999 ms gives 1. Zero, negative or null values give "-" without calling the formatter.
    val text = durationMs?.takeIf { it > 0L }?.let { DurationFormatter.format(it / 1000 / 60, true) }
    return valueOrDash(text)
}

/**
 * formatDateTimeOrDash：毫秒时间戳转可读时间字符串。
 */
private fun formatDateTimeOrDash(timeMs: Long?): String {
    // Non-positive or null timestamps give "-". Otherwise the value is formatted with a fixed
    // 24-hour date-time pattern.
    val text = timeMs?.takeIf { it > 0L }?.let { TimezoneDateManager.formatMillis(it, "yyyy-MM-dd HH:mm:ss") }
    return valueOrDash(text)
}

/**
 * collectShiftIds：根据是否总经理视图收集班次 ID。
 */
fun collectShiftIds(shift: ShiftInfoItemModel?, isManager: Boolean, shiftList: List<ShiftInfoItemModel>): List<String> {
    // Keeps the list order and any duplicates, and drops only blank ids.
    if (isManager) {
        return shiftList.map { it.id }.filter { !it.isBlank() }
    }
    // Outside the manager view the list is ignored. The result holds one id, or none when the
    // shift is null or its id is blank.
    return listOfNotNull(shift?.id?.takeIf { !it.isBlank() })
}

/**
 * filterReportSections：按视角过滤日结报表模块。
 */
fun filterReportSections(report: ReportData, isManager: Boolean): ReportData {
    // Each section is handled on its own. Sales summary loses the CcCost and FundingAmount items.
    // Cash drawer loses ActualEndingCash, Over and Short. Order summary and staff performance are
    // removed via null. All other sections pass through unchanged.
    val sections = report.sections.mapNotNull { section ->
        when (section.label) {
            EndOfDayLabel.SalesSummary -> section.copy(
                items = section.items.filter {
                    it.label != EndOfDayLabel.CcCost && it.label != EndOfDayLabel.FundingAmount
                }
            )
            EndOfDayLabel.CashDrawer -> section.copy(
                items = section.items.filter {
                    it.label != EndOfDayLabel.ActualEndingCash && it.label != EndOfDayLabel.Over &&
                        it.label != EndOfDayLabel.Short
                }
            )
            EndOfDayLabel.OrderSummary, EndOfDayLabel.StaffPerformance -> null
            else -> section
        }
    }
    var filtered = report.copy(sections = sections)
    // The manager view runs after the common filter. It sets every entry value to "0" and keeps
    // only the sales and tips summary sections. The two arguments are positional, so they fill
    // ReportData's first two constructor parameters.
    if (isManager) {
        filtered = filtered.copy(
            filtered.summary.map { it.copy(value = "0") },
            filtered.sections.filter {
                it.label == EndOfDayLabel.SalesSummary || it.label == EndOfDayLabel.TipsSummary
            }
        )
    }
    return filtered
}

/**
 * totalStartCash：总经理视角计算所有班次 startCash。
 */
fun totalStartCash(currentShift: ShiftInfoItemModel, isManager: Boolean, shiftList: List<ShiftInfoItemModel>): Long {
    // A manager gets the sum over the whole list, with a missing summary or startCash counted as
    // 0. Example: 10000, null, 5000 gives 15000. currentShift is not used on this path.
    if (isManager) {
        var total = 0L
        for (item in shiftList) {
            total += item.cashDrawerSummary?.startCash ?: 0L
        }
        return total
    }
    // Outside the manager view only the current shift counts, with 0 when it has no drawer summary
    // or start cash.
    return currentShift.cashDrawerSummary?.startCash ?: 0L
}

/**
 * RecentTransactionsSyncBanner：最近交易同步提示条。
 */
@Composable
fun RecentTransactionsSyncBanner(modifier: Modifier = Modifier) {
    // A fixed 40 dp row keeps the text on one line and cuts longer text with an ellipsis.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(40.dp)
            .background(AppColors.bannerBackground(), AppShapes.bannerShape())
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(com.fensaren.module_common.R.drawable.ic_toast_tip_blue),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Text(
            text = stringResource(R.string.shift_recent_transactions_syncing),
            style = AppTypography.body(),
            color = AppColors.bannerText(),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * ShiftActionButtonsFixed：底部操作按钮区（开钱箱/打印/结束班次）。
 */
@Composable
fun ShiftActionButtonsFixed(
    shiftData: ShiftInfoItemModel,
    backgroundColor: Color = AppColorSet.pageBackground(),
    showShiftActions: Boolean = true,
    actionsEnabled: Boolean = true,
    onAction1: () -> Unit = {},
    onAction2: () -> Unit = {},
    onAction3: () -> Unit = {}
) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner. If the owner and
    // key match the page's, the print switch read here is the same one the page uses.
    val breakPageViewModel: ShiftManagementViewModel = viewModel()
    val cashBoxViewModel: CashBoxViewModel = viewModel()
    val context = LocalContext.current
    val buttonModifier = Modifier
        .height(40.dp)
    val spacing = 12.dp
    val containerModifier = Modifier
        .fillMaxWidth()
        .height(60.dp)
        .background(backgroundColor)
    Box(
        modifier = containerModifier,
        contentAlignment = Alignment.Center
    ) {
        // The buttons share the row width equally through weight(1f). Example: three buttons in
        // 800 dp with two 12 dp gaps are each about 258.7 dp wide. The manager row is 480 dp and
        // holds only the cash drawer button.
        Row(
            modifier = if (showShiftActions){
                Modifier
                    .width(800.dp)
                    .padding(vertical = 10.dp)
            } else{
               Modifier
                   .width(480.dp)
                   .padding(vertical = 10.dp)
                    },
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // No enabled flag is passed here, so actionsEnabled does not affect this button. The
            // tap opens the drawer through CashBoxViewModel with the current context.
            ActionButton(
                backgroundColor = AppColorSet.primaryButton(),
                text = stringResource(R.string.shift_open_cash_drawer),
                modifier = Modifier.weight(1f).then(buttonModifier),
                painter = painterResource(R.drawable.ic_cash_drawer_svg),
                textStyle = TextStyle(
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                ),
                iconSize = 20.dp,
                cornerRadius = 8.dp,
                style = ButtonEnableStyle.White,
                iconSpacing = 8.dp,
                onClick = {
                    cashBoxViewModel.openCashDrawer(context)
                }
            )
            // Shown only to non-managers when printing is not disabled. A tap calls onAction3,
            // which the page wires to shiftInfoPage. When disabled, taps go to onAction1.
            if (showShiftActions && !breakPageViewModel.isPrintDisabled()) {
                ActionButton(
                    backgroundColor = AppColorSet.primaryButton(),
                    text = stringResource(R.string.shift_print_shift_report),
                    modifier = Modifier.weight(1f).then(buttonModifier),
                    painter = painterResource(R.drawable.ic_print_svg),
                    textStyle =TextStyle(
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    ),
                    iconSize = 20.dp,
                    cornerRadius = 8.dp,
                    style = ButtonEnableStyle.White,
                    enabled = actionsEnabled,
                    iconSpacing = 8.dp,
                    onDisabledClick = onAction1,
                    onClick = {
                        onAction3.invoke()
                    }
                )
            }
            if (showShiftActions){
                // Shown only to non-managers. A tap calls onAction2, where the page checks for
                // unentered tips before ending the shift. Disabled taps go to onAction1.
                ActionButton(
                    backgroundColor = AppColorSet.endShiftButton(),
                    text = stringResource(R.string.shift_ending_shift),
                    modifier = Modifier.weight(1f).then(buttonModifier),
                    painter = painterResource(R.drawable.icon_start_shift_svg),
                    textStyle =TextStyle(
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    ),
                    iconSize = 20.dp,
                    cornerRadius = 8.dp,
                    style = ButtonEnableStyle.White,
                    enabled = actionsEnabled,
                    iconSpacing = 8.dp,
                    onDisabledClick = onAction1,
                    onClick = {
                        onAction2.invoke()
                    }
                )
            }

        }
    }
}
