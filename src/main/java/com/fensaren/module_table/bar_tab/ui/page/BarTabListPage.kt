/*
 * Shows the bar tabs as a five-column grid with pull-to-refresh, and draws a layer of dialogs
 * above it that walk through opening a tab and pre-authorising a card. BarTabListPage stacks a
 * header, a top bar and the list in a Column, and places TopLayerView after it in the same Box so
 * the dialogs draw over the list. BarTabListView and TopLayerView both call viewModel() with no
 * key, so within one owner they share a single BarTabListViewModel. Each dialog appears while one
 * state flag or value on that view model is set, and each dismiss handler here clears its own
 * flag.
 */
package com.fensaren.module_table.bar_tab.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.model.BarTabListItemModel
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_common.ui.bar_tab.dialog.CreateBarTabInputNameDialog
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_table.R
import com.fensaren.module_table.bar_tab.BarTabListViewModel
import app.bartab.view.addBarTabItemView
import app.bartab.view.BarTabListItemView
import app.bartab.view.BarTabListTopBarView
import app.billinfo.calculatorView
import ui.common.commonDialog
import config.RemoteConfig
import ui.bar_tab.dialog.InputPreAuthAmountDialog
import ui.bar_tab.dialog.BarTabExcessPreAuthAmountDialog
import ui.bar_tab.dialog.PreAuthWaitingSwipeCardDialog
import ui.bar_tab.dialog.TipsDialogs
import app.common.util.PriceFormatter
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import link.LinkHandler
import app.navigation.account.HomeNavigationView
import app.order.navigation.OrderNavigator
import app.tabs.singletons.BarTabSingletons
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import theme.pageBackgroundColor

/**
 * When onBack is null the header hides its back button and gets no click handler.
 */
@Composable
fun BarTabListPage(onBack: (() -> Unit)? = null) {
    // TopLayerView is the later child of this Box, so its dialogs draw over the Column.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(pageBackgroundColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            HomeNavigationView(
                stringResource(R.string.bar_tab_bar_tab),
                showBack = onBack != null,
                onBackClick = onBack
            )
            BarTabListTopBarView()
            BarTabListView()
        }
        TopLayerView()
    }
}

/**
 * Filters the view model's barTabs on every recomposition: first by search text, then by the
 * status tab, e.g. search "ann" with filter "open" keeps only tabs whose name contains "ann" in
 * any case and whose status is exactly "open".
 */
@Composable
fun BarTabListView() {
    val viewModel: BarTabListViewModel = viewModel()
    // A var so that each filter step below can narrow the previous result.
    var filteredBarTabs: List<BarTabListItemModel> = viewModel.barTabs

    // 搜索文本过滤
    if (viewModel.searchText.value.isNotBlank()) {
        // Tabs with a null customer_name never match while a search is active, because the null
        // comparison yields false rather than true.
        val searchText = viewModel.searchText.value
        filteredBarTabs = filteredBarTabs.filter { barTabItem ->
            barTabItem.customer_name?.contains(searchText, ignoreCase = true) == true
        }
    }
    // 根据选中的 tab 进一步过滤
    if (viewModel.tabFilter.value != "all") {
        // The filter value "all" keeps every tab; any other value needs an exact status match, so
        // tabs with a null status drop out.
        filteredBarTabs =
            filteredBarTabs.filter { it.status == viewModel.tabFilter.value }
    }

    val barTabListLs = filteredBarTabs
    val scrollState: LazyGridState = rememberLazyGridState()
    // Remembered so the flag survives recomposition; it starts true because the grid opens at the
    // top.
    val swipeRefreshEnabled = remember { mutableStateOf(true) }

    // 监测何时可以触发刷新
    LaunchedEffect(scrollState) {
        // Maps each scroll change to "at the very top" (offset 0 on item 0); distinctUntilChanged
        // writes the state only when that answer flips, e.g. scrolling from offset 0 on item 0 to
        // offset 40 sets it false once.
        snapshotFlow { scrollState.firstVisibleItemScrollOffset }
            .map {
                // 检测是否在最顶部且第一项可见
                it == 0 && scrollState.firstVisibleItemIndex == 0
            }
            .distinctUntilChanged()
            .collect { canTrigger ->
                swipeRefreshEnabled.value = canTrigger
            }
    }
    // The spinner follows barTabLoading, so it stops only when the view model clears that value.
    val swipeRefreshState = rememberSwipeRefreshState(isRefreshing = viewModel.barTabLoading.value)
    // 下拉刷新
    SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = { viewModel.asyncRefreshBarTabList() },
        modifier = Modifier.fillMaxSize(),
        swipeEnabled = swipeRefreshEnabled.value,
        indicator = BarTabSingletons.refreshIndicator
    ) {
        // 列表
        LazyVerticalGrid(
            columns = GridCells.Fixed(5),
            state = scrollState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The first grid cell is always the add tile; setting createTabFailed opens the name
            // input dialog in TopLayerView.
            item {
                addBarTabItemView(onClick = {
                    viewModel.createTabFailed.value = true
                })
            }

            // Because the add tile takes the first cell, data index 0 sits in grid cell 1.
            items(barTabListLs.size) { index ->
                val item = barTabListLs[index]

                // Null fields are shown as an empty string or 0 so the item view never receives
                // null.
                BarTabListItemView(
                    tabName = item.customer_name ?: "",
                    preAuthAmount = item.auth_amount ?: 0L,
                    totalAmount = item.amount ?: 0L,
                    status = item.status ?: "",
                    duration = item.duration ?: 0L,
                    onClick = {
                        if (item.order_id.isNullOrBlank()) {
                            // A tab with a null or blank order_id has no order yet, so this starts
                            // a new "bar_tab" order with empty table fields, carrying the tab's
                            // id, name, pre-auth amount, status and pre_auth_list.
                            OrderNavigator.navigateToCommonOrder(
                                EmptyPlaceOrderParamsModel(
                                    orderType = "bar_tab",
                                    tableId = "",
                                    tableNum = "",
                                    barTabId = item.id,
                                    barTabName = item.customer_name,
                                    barTabPreAuthAmount = item.auth_amount,
                                    barTabStatus = item.status,
                                    pre_auth_list = item.pre_auth_list
                                )
                            )
                        } else {
                            // A tab that already has an order opens its detail with status
                            // "to_pay".
                            OrderNavigator.navigateToOrderDetail(
                                tableNum = "",
                                status = "to_pay",
                                orderId = item.order_id ?: "",
                                barTabId = item.id,
                                barTabName = item.customer_name
                            )
                        }
                    }
                )
            }
        }
    }
}

/**
 * Renders, on top of the list, each dialog whose flag is set on the shared BarTabListViewModel;
 * several can be composed at once if several flags are set.
 */
@Composable
fun TopLayerView() {
    // Needed by afterPreAuthSuccessRenameCreateTab and startPreAuth below.
    val context = LocalContext.current
    val viewModel: BarTabListViewModel = viewModel()
    // Scope for launching the settings link from the failure dialog.
    val localCoroutine = rememberCoroutineScope()
    // 输入新 tab 名字
    if (viewModel.createTabFailed.value) {
        // Confirming passes the name to confirmCreateTabName but does not clear createTabFailed
        // here; only dismissal clears it.
        CreateBarTabInputNameDialog(
            onDismissRequest = {
                viewModel.createTabFailed.value = false
            },
            onConfirm = { tabName ->
                viewModel.confirmCreateTabName(tabName)
            }
        )
    }
    //名字重复对话框
    if (viewModel.tabExistDialogShown.value) {
        // The message quotes the current tabName; confirming runs pendingAction once and then
        // nulls it, so a second tap does nothing; only dismissal clears tabExistDialogShown.
        commonDialog(
            visible = true,
            title = stringResource(R.string.bar_tab_notice),
            message = "\"${viewModel.tabName.value}\" ${stringResource(R.string.bar_tab_exist_same_bar_tab)}",
            confirmText = stringResource(R.string.bar_tab_rename),
            arrangement = ButtonArrangement.Single,
            onConfirm = {
                viewModel.pendingAction?.invoke()
                viewModel.pendingAction = null
            },
            onDismissRequest = {
                viewModel.tabExistDialogShown.value = false
            }
        )
    }
    // 编辑tab名字
    if (viewModel.tabNameDialogShown.value) {
        // The dialog closes itself before calling afterPreAuthSuccessRenameCreateTab with the new
        // name.
        CreateBarTabInputNameDialog(
            onDismissRequest = {
                viewModel.tabNameDialogShown.value = false
            },
            onConfirm = { tabName ->
                viewModel.tabNameDialogShown.value = false
                viewModel.afterPreAuthSuccessRenameCreateTab(context, tabName)
            }
        )
    }
    // pre auth set or pay method
    if (viewModel.tabCreated.value) {
        // Yes pre-authorises a card for the tab, No opens it without one.
        BarTabExcessPreAuthAmountDialog(
            title = stringResource(R.string.bar_tab_pre_auth),
            message = null,
            onConfirm = { viewModel.createTabPreAuthOnSelected(true) },
            onCancel = { viewModel.createTabPreAuthOnSelected(false) },
            onDismissRequest = {
                viewModel.tabCreated.value = false
            }
        )
    }
    // pre auth failed, go to settings
    if (viewModel.cardSwipeRequired.value) {
        // Shown when a pre-auth fails; both buttons clear cardSwipeRequired, and confirming also
        // opens the back-office URL.
        TipsDialogs.show(
            title = stringResource(R.string.bar_tab_pre_auth_fail),
            message = stringResource(R.string.bar_tab_go_to_set_pre_auth_pay_method),
            isSuccess = false,
            confirmText = stringResource(R.string.bar_tab_go_to_setting),
            onConfirm = {
                localCoroutine.launch {
                    // The flag is cleared first, so the dialog goes away even if opening the link
                    // fails.
                    viewModel.cardSwipeRequired.value = false
                    LinkHandler.open(Utils.getApp(), RemoteConfig.getBackOfficeUrl())
                }
            },
            onClose = {
                viewModel.cardSwipeRequired.value = false
            },
        )
    }
    // change tab amount and pay method
    if (viewModel.paymentMethodSelectRequired.value) {
        //数字计算器
        val billModel: BillViewModel = viewModel()
        // The calculator state is a separate view model, so its values persist between openings;
        // the effect below resets them.
        val calculatorModel: CalculatorViewModel = viewModel()
        // Remembered only while this branch is composed, so it is formatted again from
        // default_auth_amount (0 when missing) each time the dialog reopens.
        val defAmount = remember {
            mutableStateOf(
                PriceFormatter.formatAmount(
                    amount = (viewModel.barTabSetting.value?.default_auth_amount?.toLong()
                        ?: 0L)
                )
            )
        }
        // 重置计算器状态
        LaunchedEffect(viewModel.paymentMethodSelectRequired.value) {
            // Keyed on the flag, so the reset runs once each time the dialog enters composition,
            // clearing text, value and decimal position (-1) so old input does not show.
            if (viewModel.paymentMethodSelectRequired.value) {
                calculatorModel.addNumberRow()
                calculatorModel.selectedTab = 0
                calculatorModel.inputMode = 0
                calculatorModel.isSelectingPayment = false
                calculatorModel.isInputEnabled = false
                calculatorModel.defaultOutput.showText.value = ""
                calculatorModel.defaultOutput.calculatorValue.value = ""
                calculatorModel.defaultOutput.decimalPosition.value = -1
                calculatorModel.defaultOutput.decimalInputIndex = 0
                calculatorModel.defaultOutput.diffMoney = 0L
            }
        }
        // Wrapped as a composable lambda so InputPreAuthAmountDialog decides where the calculator
        // is placed.
        val content = @Composable {
            // The Done key hands over the amount entered, in minor units.
            calculatorView(
                billModel,
                calculatorModel,
                useDiscountKeys = true,
                onSpecialClick = { strAmount ->
                    var amount: Long
                    if (strAmount.isNullOrBlank() || strAmount == "0") {
                        // Empty or "0" input falls back to the default pre-auth amount, e.g. a
                        // setting of 5000 gives 5000.
                        amount = viewModel.barTabSetting.value?.default_auth_amount?.toLong() ?: 0L
                    }else{
                        amount = strAmount.toLong()
                    }
                    if (amount > 0){
                        // Only a positive amount starts the pre-auth; if there is no default and
                        // no input, the Done key does nothing.
                        viewModel.startPreAuth(context, viewModel.tabName.value, amount)
                    }
                }
            )
        }
        // Before anything is typed, showText is empty and the dialog shows the formatted default
        // amount.
        val amount =  calculatorModel.defaultOutput.showText.value
        // Dismissing clears the flag and takes the same path as answering No in the pre-auth
        // prompt.
        InputPreAuthAmountDialog(
            calculatorView = content,
            inputAmountText = amount.ifEmpty { defAmount.value },
            onDismissRequest = {
                viewModel.paymentMethodSelectRequired.value = false
                viewModel.createTabPreAuthOnSelected(false)
            },
        )
    }
    // 刷卡动画
    if (viewModel.swipeCardWaiting.value) {
        // The view model decides how closing the swipe-card wait is handled.
        PreAuthWaitingSwipeCardDialog(
            onClose = { viewModel.hidePreAuthWaitingSwipeCardDialog() }
        )
    }

    // 预授权弹框
    if (viewModel.preAuthResultDialog.value != null){
        // The cast follows the null check above; the value is read once so both callbacks use the
        // same data.
        val preAuthResultDialogData = viewModel.preAuthResultDialog.value as PreAuthResultDialogDataModel
        // Confirming only runs the data's confirm callback, which decides whether to clear
        // preAuthResultDialog; closing runs the cancel callback and then clears it.
        TipsDialogs.show(
            title = preAuthResultDialogData.title,
            message = preAuthResultDialogData.content,
            isSuccess = preAuthResultDialogData.isSuccess,
            onConfirm = {
                preAuthResultDialogData.onConfirmButtonClick?.invoke()
            },
            onClose = {
                preAuthResultDialogData.onCancelButtonClick?.invoke()
                viewModel.preAuthResultDialog.value = null
            }
        )
    }
}
