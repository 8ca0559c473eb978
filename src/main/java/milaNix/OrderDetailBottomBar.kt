/*
 * Draws the bottom action area of the order-detail screen, chosen by the view model's order status
 * string. While ordering, it shows a cart-total bar with a place-order button. While awaiting
 * payment, it shows a settlement summary with a checkout button. While new sub-orders await
 * confirmation, it shows confirm and cancel buttons. All three bars read and write state held by
 * OrderDetailViewModel, so a button that sets orderStatusState to "to_pay" swaps the bar on the
 * next recomposition; action buttons are drawn only while cdsList is false, and dialogs are shown
 * or hidden through state flags.
 */
package milaNix

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail_v2.ext.getServiceFeeName
import com.fensaren.data.order.model.detail_v2.ext.isFeeV2
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.order.model.detail_v2.getPaymentInfo
import com.fensaren.data.order.model.detail_v2.ServiceFeeModel
import com.fensaren.data.order.model.detail_v2.TaxesModel
import com.fensaren.data.user.model.permissionCancelOrder
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.hasDualPrice
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import app.order.cartbar.dualPriceBar
import app.order.cartbar.totalPriceBar
import order.manual.ui.ExpandableSettlementBar
import order.manual.ui.SettlementTotalPriceRow
import app.tabs.CommonButton
import ui.common.NewCommonDialog
import theme.AppColors
import theme.AppTypography
import androidx.compose.ui.draw.clip
import theme.AppShapes
import app.settings.ShopSettingsState
import fee.serviceFeeTextFromModel
import app.common.util.PriceFormatter
import app.common.util.ToastUtil
import util.BooleanUtils

/**
 * Dispatches on the status value; any other value, including null, draws no bar at all.
 */
@Composable
fun OrderDetailBottomBar(orderDetailViewModel: OrderDetailViewModel) {
    when (orderDetailViewModel.orderStatusState.value) {
        "ordering" -> OrderingBottomBar(orderDetailViewModel)
        "to_pay" -> OrderedBottomBar(orderDetailViewModel)
        "to_confirm" -> ToConfirmBottomBar(orderDetailViewModel)
    }
}

/**
 * Builds the to_pay bar from top to bottom: the settlement summary, then a "paid" strip when part
 * of the order is already paid, then the checkout button, plus a warning dialog outside the
 * column.
 */
@Composable
fun OrderedBottomBar(viewModel: OrderDetailViewModel) {
    val isSyncingFee = BooleanUtils.isTrue(viewModel.orderDetail.value?.isFeeV2())
    val tax = viewModel.orderDetail?.value?.payment?.offline_payment?.unpaid_service_fee?.tax
    val additionalFee =
        viewModel.orderDetail.value?.fare?.additional_costs
    // The service fee amount falls back to 0 when the order or its fare is not loaded yet.
    val value = (viewModel.orderDetail.value?.fare?.service_fee?.amount ?: 0)
    // This fallback label is built from the taxable flag and the unpaid service fee tax's rate and
    // name, with empty strings when the tax is absent; it is used only for orders that are not on
    // the v2 fee path.
    val taxLabel =
        serviceFeeTextFromModel(viewModel.serviceFeeTaxable.value, tax?.rate ?: "", tax?.name ?: "")
    val serviceFeeLabel = viewModel.orderDetail.value?.getServiceFeeName()
    // The items still ordered: returned and cancelled lines are left out.
    val itemCount = viewModel.orderDetail.value?.hisSubOrders?.sumOf { sub -> sub.dishesItems?.sumOf { if (it.status == "canceled" || it.status == "food_back") 0 else it.quantity } ?: 0 } ?: 0
    Column {
        // With fees or taxes the expandable breakdown is shown; otherwise a single row carries
        // only the item count, total and pre-auth amount.
        if (viewModel.hasFeesOrTaxes()) {
            ExpandableSettlementBar(
                itemCount = itemCount,
                taxIncluded = BooleanUtils.isTrue(viewModel.orderDetail.value?.fare?.is_sale_price_inclusive_tax),
                serviceFeeName = if (isSyncingFee) {
                    serviceFeeLabel
                } else {
                    taxLabel
                },
                serviceFeeAmount = value,
                gratuity = viewModel.orderDetail.value?.fare?.gratuity?.let { ServiceFeeModel(name = it.name, amount = it.amount, tax = it.tax, cal_method = it.cal_method) },
                packageFee = viewModel.orderDetail.value?.fare?.package_fee ?: 0,
                taxes = viewModel.orderDetail.value?.fare?.dishes_taxes,
                additionalCostsList = viewModel.orderDetail.value?.fare?.additional_costs ?: emptyList(),
                totalAmount = viewModel.orderDetail.value?.fare?.unpaid_total ?: 0,
                expanded = viewModel.expandedState.value,
                onClickExpandButton = { viewModel.expandedState.value = !viewModel.expandedState.value },
                preAuthAmount = if (viewModel.orderDetail.value?.bar_tab_info?.status != "none") {
                    viewModel.orderDetail.value?.bar_tab_info?.auth_amount
                } else null,
                taxesList = viewModel.orderDetail.value?.fare?.taxes?.map { TaxesModel(it.name, it.rate, it.payable_amount) },
            )
        } else {
            SettlementTotalPriceRow(
                itemCount = itemCount,
                totalAmount = viewModel.orderDetail.value?.fare?.unpaid_total ?: 0,
                preAuthAmount = if (viewModel.orderDetail.value?.bar_tab_info?.status != "none") {
                    viewModel.orderDetail.value?.bar_tab_info?.auth_amount
                } else null,
            )
        }
        // A missing payment or payment info counts as 0 and hides the strip; the text below
        // formats the same amount with the currency.
        if ((viewModel.orderDetail.value?.payment?.getPaymentInfo()?.payable_amount ?: 0) != 0L) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(32.dp)
                    .background(color = Color(0xFFE8F5E9))
                    .clip(AppShapes.clipShape)
                ,
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "${stringResource(R.string.order_paid)} ${PriceFormatter.formatWithCurrency(viewModel.orderDetail.value?.payment?.getPaymentInfo()?.payable_amount ?: 0)}",
                    style = AppTypography.bodySmall.copy(color = AppColors.textPrimary)
                )
            }
        }

        // While cdsList is true the checkout button is left out, leaving only the summary.
        if (viewModel.cdsList.value.not()) {
            CommonButton(
                modifier = Modifier
                    .height(60.dp)
                    .fillMaxWidth(),
                backgroundColor = AppColors.primary,
                icon = painterResource(R.drawable.ic_common_checkout),
                text = stringResource(R.string.order_checkout),
                enabled = (viewModel.orderDetail.value?.hisSubOrders?.size?.let { it > 0 }) ?: false,
                onClick = {
                    viewModel.loadOpenPriceList()
                }
            )
        }
    }
    // Visibility follows isRefreshing, and every way of closing sets it back to false, so the
    // warning reappears only when something sets the flag to true again.
    NewCommonDialog(
        message = stringResource(R.string.order_checkout_warn),
        confirmText = stringResource(R.string.got_it),
        buttonArrangement = NewButtonArrangement.Single,
        visible = viewModel.isRefreshing.value,
        onConfirm = {
            viewModel.isRefreshing.value = false
        },
        onCancel = {
            viewModel.isRefreshing.value = false
        },
        onDismissRequest = {
            viewModel.isRefreshing.value = false
        }
    )
}

/**
 * Builds the ordering bar: an optional pre-auth row and a price bar on a panel, with a place-order
 * button below for the locally held cart.
 */
@Composable
fun OrderingBottomBar(orderDetailViewModel: OrderDetailViewModel) {
    // 计算临时保存的购物车的总价
    LaunchedEffect(
        orderDetailViewModel.editingCartModel,
        orderDetailViewModel.cartList.size
    ) {
        // The effect reruns only when one of its two keys changes, and on each run it writes the
        // recomputed cart total into the shared totalPrice state that the price bars can read.
        orderDetailViewModel.totalPrice.value = orderDetailViewModel.getTotalPrice()
    }
    val totalSaleNum = orderDetailViewModel.cartList.map { shopCartModel ->
        shopCartModel.saleNum.value.toInt()
    }.sum()
    Column {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.panelBackground)
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The pre-auth row reads orderDetail, not orderDetail, and appears only for a
            // positive amount.
            orderDetailViewModel.orderDetail.value?.bar_tab_info?.auth_amount?.let {
                // The amount is converted to Long, and the row is drawn only when it is above
                // zero, so 0 or a negative amount hides it.
                val amount = it.toLong()
                if (amount > 0) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(
                            text = stringResource(R.string.bar_tab_pre_auth_amount), modifier = Modifier.weight(1f),
                            style = AppTypography.titleMedium.copy(color = Color.White)
                        )
                        Text(
                            text = PriceFormatter.formatWithCurrency(amount),
                            style = AppTypography.titleMedium.copy(color = Color.White)
                        )
                    }
                }
            }
            when {
                // A cart that has dual prices gets the dual price bar; every other cart gets the
                // plain total bar.
                orderDetailViewModel.cartList.hasDualPrice() -> {
                    dualPriceBar(orderDetailViewModel)
                }

                else -> {
                    totalPriceBar(orderDetailViewModel)
                }
            }
        }
        if (orderDetailViewModel.cdsList.value.not()) {
            CommonButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                backgroundColor = AppColors.primary,
                icon = painterResource(R.drawable.ic_common_order),
                text = stringResource(R.string.place_order),
                enabled = orderDetailViewModel.cartList.isNotEmpty(),
                onClick = {
                    if (orderDetailViewModel.orderDetail.value.barTabPreAuthPaying()) {
                        ToastUtil.showTextRes(R.string.bar_tab_can_not_operation)
                    } else {
                        // On success the status is set to "to_pay" first, so the screen switches
                        // to the payment bar, and then the order is reloaded, the remark is
                        // cleared and a toast is shown. On failure nothing here changes.
                        orderDetailViewModel.placeOrder { success ->
                            if (success) {
                                orderDetailViewModel.orderStatusState.value = "to_pay"
                                orderDetailViewModel.loadOrder()
                                orderDetailViewModel.orderRemark().value = ""
                                ToastUtil.showPlainRes(R.string.order_success)
                            }
                        }
                    }
                }
            )
        }
    }
}

/**
 * Builds the to_confirm bar: cancel and confirm buttons for new sub-orders, and a dialog that asks
 * before cancelling all of them.
 */
@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun ToConfirmBottomBar(orderDetailViewModel: OrderDetailViewModel) {
    // The dialog flag is kept across recompositions by remember and is reset whenever the dialog
    // closes.
    var showCancel by remember { mutableStateOf(false) }
    if (orderDetailViewModel.cdsList.value.not()) {
        Row(
            modifier = Modifier.height(60.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The user is read once through .value rather than collected, so a change of user does
            // not by itself redraw this bar.
            val user = ShopSettingsState.userFlow.value
            // Without cancel permission only the confirm button is drawn, and with its weight of
            // 1f it fills the whole row.
            if (BooleanUtils.isTrue(user?.permissionCancelOrder())) {
                CommonButton(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    backgroundColor = AppColors.danger,
                    icon = painterResource(R.drawable.ic_common_cancel_order),
                    text = stringResource(R.string.common_cancel),
                    enabled = orderDetailViewModel.orderDetail.value?.newSubOrders?.isNotEmpty() ?: false
                ) { showCancel = true }
            }
            // Both buttons are enabled only while the order has new sub-orders; an unloaded order
            // disables them.
            CommonButton(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                backgroundColor = AppColors.primary,
                icon = painterResource(R.drawable.ic_common_order),
                text = stringResource(R.string.common_confirm),
                enabled = orderDetailViewModel.orderDetail.value?.newSubOrders?.isNotEmpty() ?: false
            ) {
                // Confirming clears the new sub-orders before moving the status to "to_pay".
                orderDetailViewModel.clearNewSubOrders()
                orderDetailViewModel.orderStatusState.value = "to_pay"
            }
        }
    }

    // The dialog call returns Unit, so returning it has the same effect as calling it as the last
    // statement.
    return NewCommonDialog(
        visible = showCancel,
        message = stringResource(R.string.order_cancel_all_tips),
        confirmText = stringResource(R.string.common_confirm),
        cancelText = stringResource(R.string.common_cancel),
        onConfirm = {
            val hisSubOrders = orderDetailViewModel.orderDetail.value?.hisSubOrders?.size ?: -1
            if (hisSubOrders > 0) {
                orderDetailViewModel.orderStatusState.value = "to_pay"
            }
            orderDetailViewModel.subOrderCancelAll()
            showCancel = false
        },
        onCancel = { showCancel = false },
        onDismissRequest = { showCancel = false }
    )
}
