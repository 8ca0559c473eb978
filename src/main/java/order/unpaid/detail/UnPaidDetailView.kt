/*
 * Renders the side panel for an unpaid order: a one-dp divider, then a 350dp white column that
 * holds either the loaded order or an empty placeholder. With a detail loaded, it decides which
 * tab-bar actions to offer (cancel, print, urge), shows the scrollable order body, adds the bottom
 * operation bar unless payment is online, and opens two print dialogs driven by local flags.
 * Cancelling goes through cancelOrder, which sets a flag or dialog state on the view models
 * according to the order's state. For bar-tab orders with a pending pre-auth, it defers that step
 * behind barTabActionCallback and raises seatPickerVisible.
 */
package order.unpaid.detail

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import android.app.Activity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.ToastUtil
import app.common.util.UserPermissionUtil
import app.ext.sidePanel
import app.settings.ShopSettingsState
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import order.detail.view.OrderDetailFeeInfoView
import order.detail.view.RemarkView
import printer.dialog.PrintOptionsDialog
import printer.dialog.PrintSelectDishDialog
import milaNix.MilaNixView
import theme.AppColors2
import theme.AppTypography

@Composable
fun UnPaidDetailView() {
    val detailViewModel: OrderDetailViewModel = viewModel()
    val operationViewModel: OrderOperationViewModel = viewModel()
    // The tab bar's print button sets this flag and the dialog's onDismiss clears it;
    // onPreparation sets showKitchenDishes, and either callback of the dish dialog clears that
    // flag.
    var showPrintOptions by remember { mutableStateOf(false) }
    var showKitchenDishes by remember { mutableStateOf(false) }

    // Starts false and is only ever set to true, by the effect below; until that check finishes,
    // cancel depends on loadingFlow alone.
    val _hasCancelPermission = remember { mutableStateOf(false) }

    // Keyed on Unit, so the permission check runs once when the view enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        if (UserPermissionUtil.checkPermission("cancel_order")) {
            _hasCancelPermission.value = true
        }
    }
    Divider(
        color = AppColors2.dividerColor(),
        modifier = Modifier
            .fillMaxHeight()
            .width(1.dp),
    )
    Column(
        modifier = sidePanel(
            Modifier
                .fillMaxHeight()
                .width(350.dp)
        ).background(Color.White),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        // Order content is shown only while detailRefreshing is true (a detail has loaded). Otherwise the empty
        // placeholder takes the panel.
        if (detailViewModel.detailRefreshing) {
            val model = detailViewModel.orderDetail3
            val payment = model.getPayment()
            // All three must hold: payment is not "split_by_aa" (a null payment passes, since null
            // differs from the string), loadingFlow or the permission is true, and the order is
            // not in bar-tab pre-auth paying. Example: null payment, loadingFlow false, permission
            // true, not paying gives visible.
            val isCancelOrderVisible =
                payment?.checkout_method != "split_by_aa" &&
                    (ShopSettingsState.loadingFlow.value || _hasCancelPermission.value) &&
                    !model.barTabPreAuthPaying()
            // When cancel is not allowed, the tab bar receives null instead of a callback.
            val onCancelOrder = if (isCancelOrderVisible) {
                ({
                    cancelOrder(detailViewModel, operationViewModel)
                })
            } else null

            // Bar-tab orders get no urge callback.
            val urgeOrder = if (model.isBarTabOrder()) {
                null
            } else {
                ({
                    // Reads orderDetail3 at tap time, not the captured model, so the id is that of
                    // the detail current when tapped.
                    operationViewModel.urgeOrder(detailViewModel.orderDetail3.orderId, R.string.order_rushed)
                })
            }
            UnPaidDetailTabBarView(onCancelOrder, {
                showPrintOptions = true
            }, urgeOrder)

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                UnPaidOrderDetailView(detailViewModel, model)
                RemarkView(model)
                OrderDetailFeeInfoView(model)
            }
            // Uses model.payment directly rather than getPayment(); only a payment_method of
            // exactly "online" hides the bar, and a null payment shows it.
            if (model.payment?.payment_method != "online") {
                UnPaidBottomOperateView()
            }
            // Gets the hosting Activity when LocalContext is one, otherwise null.
            MilaNixView(detailViewModel, LocalContext.current as? Activity)
            if (showPrintOptions) {
                PrintOptionsDialog(
                    // 打印小票
                    onOrder = {
                        operationViewModel.printOrder(
                            "customer",
                            detailViewModel.orderDetailId,
                            detailViewModel.orderDetail3
                        )
                    },

                    // 打印厨房单
                    onPreparation = {
                        showKitchenDishes = true
                    },
                    onLabel = {
                        operationViewModel.printTag(detailViewModel.orderDetailId)
                    },
                    onDismiss = {
                        showPrintOptions = false
                    }
                )
            }

            if (showKitchenDishes) {
                // Recomputed on each recomposition while the dish dialog is open.
                val dishes = operationViewModel.collectUniqueDishes(detailViewModel)
                PrintSelectDishDialog(dishes, { dishesItems ->
                    showKitchenDishes = false
                    val newSubOrderList: MutableList<String> = mutableListOf()
                    var orderId: String = ""
                    // With sub-orders, the target is the first sub-order's parent_order_id (empty
                    // if null) plus every sub-order id. Otherwise the target is orderDetailId plus
                    // newSubOrders ids followed by hisSubOrders ids. Example: subOrders A and B
                    // with parent P gives P and [A, B].
                    if (detailViewModel.orderDetail3.subOrders?.isNotEmpty() == true) {
                        orderId =
                            detailViewModel.orderDetail3.subOrders?.firstOrNull()?.parent_order_id ?: ""
                        detailViewModel.orderDetail3.subOrders?.forEach { newSubOrderList.add(it.id) }
                    } else {
                        orderId = detailViewModel.orderDetailId
                        detailViewModel.orderDetail3.newSubOrders?.let { newSubOrderList.addAll(it.map { it.id }) }
                        detailViewModel.orderDetail3.hisSubOrders?.let { newSubOrderList.addAll(it.map { it.id }) }
                    }
                    val skuIds: MutableList<String> = mutableListOf()
                    // Each selected dish contributes its spuId, in order, with duplicates kept.
                    dishesItems.forEach { item ->
                        skuIds.add(item.spuId)
                    }
                    operationViewModel.printKitchenReceipt(orderId, newSubOrderList, skuIds)

                }, {
                    showKitchenDishes = false
                })
            }

        } else {
            UnPaidDetailEmptyView()
        }
    }
}

/**
 * The checks run in this order and only the first match acts: an UNCONFIRMED status sets
 * isRefundLoading even if split or mix-paid flags are also set. Split checkout comes next, then a
 * mix-paid toast, and any other order opens the bill dialog.
 */
fun cancelOrder(detailViewModel: OrderDetailViewModel, operationViewModel: OrderOperationViewModel) {
    val action = {
        if (detailViewModel.statusState.value == "UNCONFIRMED") {
            operationViewModel.isRefundLoading = true
        } else if (detailViewModel.orderDetail3.flag?.is_split_checkout == true) {
            // 判断 订单 是否属于 split checkout
            operationViewModel.isSplitCheckout.value = true
        } else if (detailViewModel.orderDetail3.flag?.is_ongoing_mix_paid == true) {
            ToastUtil.showFailure(R.string.cancel_order_has_mix_paid)
        } else {
            operationViewModel.showBillDialog.value = true
        }
    }
    // An order with no bar-tab info counts as a zero pre-auth amount.
    val preAuthAmount = detailViewModel.orderDetail3.bar_tab_info?.auth_amount ?: 0L
    if (detailViewModel.orderDetail3.isBarTabOrder() && detailViewModel.hasPendingPreAuth(preAuthAmount)) {
        // The callback runs the action, then clears itself, so one invocation performs the cancel
        // step once. Here only seatPickerVisible is raised.
        detailViewModel.barTabActionCallback = {
            action()
            detailViewModel.barTabActionCallback = null
        }
        detailViewModel.seatPickerVisible.value = true
    } else {
        // Orders that are not bar-tab, or have no pending pre-auth, take the cancel step at once.
        action()
    }
}
