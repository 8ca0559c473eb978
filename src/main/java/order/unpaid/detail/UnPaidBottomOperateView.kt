/*
 * Builds the bottom action bar of an unpaid order's detail screen in Jetpack Compose: a
 * paid-amount strip or a divider, then a row with a mark icon, an add or detail button and a
 * confirm or checkout button, plus an open-price confirmation dialog. Each composable fetches
 * OrderDetailViewModel and UnpaidListViewModel through viewModel(), so under one
 * ViewModelStoreOwner they share the same instances and state. The status string in statusState
 * picks which buttons appear and what the main button does. Dialogs open and close through mutable
 * state flags, not direct calls.
 */
package order.unpaid.detail

import android.annotation.SuppressLint
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail_v2.getPaymentInfo
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v2.ext.isSeatOrder
import com.fensaren.data.user.model.permissionAbnormal
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.unpaid.view_model.UnpaidListViewModel
import app.order.navigation.OrderNavigator
import app.common.util.PriceFormatter
import app.settings.ShopSettingsState
import checkout.navigation.CheckoutRouter
import dialog2.ExpiredStage3TipDialog
import openprice.dialog.OpenPriceConfirmDialog
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider

/**
 * 待付款订单详情底部操作栏
 */
@Composable
fun RowScope.AddButton() {
    val viewModel: OrderDetailViewModel = viewModel()
    // In "UNCONFIRMED" status this button is not emitted, so ConfirmButton's weight takes the
    // width it would have shared.
    if (viewModel.statusState.value != "UNCONFIRMED") {
        // Missing table, pick-up and bar-tab fields are sent as empty strings, and a missing
        // is_table_order flag is sent as false.
        Button(
            onClick = {
                OrderNavigator.navigateToOrderDetail(
                    viewModel.orderDetail3.table?.table_num ?: "",
                    "to_pay",
                    viewModel.orderDetail3.orderId,
                    viewModel.orderDetail3.table?.table_id ?: "",
                    viewModel.orderDetail3.pickUpCode ?: "",
                    viewModel.orderDetail3.flag?.is_table_order ?: false,
                    orderType = viewModel.orderDetail3.orderType,
                barTabId = viewModel.orderDetail3.bar_tab_id ?: "",
                barTabName = viewModel.orderDetail3.bar_tab_info?.customer_name
                )
            },
            border = BorderStroke(1.dp, AppColors2.primary()),
            contentPadding = PaddingValues(),
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.White,
                contentColor = AppColors2.buttonContent()
            ),
            elevation = ButtonDefaults.elevation(
                defaultElevation = 0.dp,
                pressedElevation = 0.dp,
                hoveredElevation = 0.dp,
                focusedElevation = 0.dp
            ),
            shape = AppShapes.buttonShape()
        ) {
            // Table orders get the detail label; every other order, including one with no flag,
            // gets the add label.
            Text(
                text = stringResource(
                    if (viewModel.orderDetail3.flag?.is_table_order == true) R.string.order_list_operation_detail
                    else R.string.common_add
                ),
                style = AppTypography.button().copy(
                    color = AppColors2.primary()
                ),
                textAlign = TextAlign.Center
            )
        }
    }
}

@Composable
fun RowScope.ConfirmButton() {
    val viewModel: OrderDetailViewModel = viewModel()
    val unpaidListViewModel: UnpaidListViewModel = viewModel()
    val tag = viewModel.statusState.value
    // True only for an exact "take-away" order type; a null type gives false.
    val isTakeAwayApplied = ("take-away" == viewModel.orderDetail3.orderType)
    Button(
        onClick = {
            if (tag == "UNPAID") {
                // While the shop-version check is loading, a tap raises isEnabled and then clears
                // isLoading instead of confirming, and the tip dialog below continues the flow.
                if (unpaidListViewModel.shopVersionState.isLoading.value) {
                    unpaidListViewModel.shopVersionState.isEnabled.value = true
                    unpaidListViewModel.shopVersionState.isLoading.value = false
                } else {
                    onConfirmOrder(unpaidListViewModel, viewModel)
                }
            } else {
                // Any status other than "UNPAID" confirms sub-orders here; the flag is true only
                // for a take-away order in "UNCONFIRMED" status, so a dine-in "UNCONFIRMED" order
                // passes false.
                unpaidListViewModel.subOrderConfirm(isTakeAwayApplied && tag == "UNCONFIRMED", viewModel.orderDetail3)
            }
        },
        contentPadding = PaddingValues(),
        modifier = Modifier
            .weight(1f)
            .fillMaxHeight(),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = AppColors2.primary(),
            contentColor = AppColors2.primary()
        ),
        elevation = ButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            hoveredElevation = 0.dp,
            focusedElevation = 0.dp
        ),
        shape = AppShapes.buttonShape()
    ) {
        // Only "UNPAID" shows the checkout label; every other status shows the confirm label.
        Text(
            text = stringResource(id = if (tag == "UNPAID") R.string.check_out else R.string.common_confirm),
            style = AppTypography.button().copy(
                color = Color.White
            ),
            textAlign = TextAlign.Center,
        )
    }
    // Composed on every pass and given shopVersionState, whose isEnabled flag the tap above sets.
    // Its callback runs the same path as a tap with no pending tip.
    ExpiredStage3TipDialog(unpaidListViewModel.shopVersionState) {
        onConfirmOrder(unpaidListViewModel, viewModel)
    }
}

/**
 * Reading userFlow.value directly takes the value current at this composition instead of
 * collecting the flow.
 */
@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun MarkButton() {
    val viewModel: OrderDetailViewModel = viewModel()
    val unpaidListViewModel: UnpaidListViewModel = viewModel()
    // A null user or a false result hides the mark; it also needs "UNCONFIRMED" status below.
    if (ShopSettingsState.userFlow.value?.permissionAbnormal() == true) {
        if (viewModel.statusState.value == "UNCONFIRMED") {
            // The 12 dp end padding spaces the mark from AddButton, because MarkButton is not a
            // RowScope extension and carries no weight.
            Box(
                modifier = Modifier
                    .padding(end = 12.dp)
                    .width(38.dp)
                    .fillMaxHeight()
                    .clip(AppShapes.markShape())
                    .border(1.dp, AppColors2.markTint(), AppShapes.markShape())
                    .clickable { unpaidListViewModel.checkoutEnabled.value = true },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_to_confirm_mark),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    colorFilter =  ColorFilter.tint(
                        AppColors2.markTint()
                    )
                )
            }
        }
    }
}

@Composable
fun OrderPaidTips() {
    val viewModel: OrderDetailViewModel = viewModel()
    // A missing payment or payment info yields 0L.
    val amount = viewModel.orderDetail3.payment?.getPaymentInfo()?.payable_amount ?: 0L
    // Only an amount of exactly zero falls back to the divider; any other value, negative
    // included, shows the strip.
    if (amount != 0L) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(38.dp)
                .background(AppColors2.paidTipsBackground()),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "${stringResource(id = R.string.order_paid)} ${
                    PriceFormatter.format(
                        amount
                    )
                }",
                style = AppTypography.tips().copy(
                    color = AppColors2.paidTipsText()
                )
            )
        }
    }else {
        CommonDivider()
    }
}

@Composable
fun UnPaidBottomOperateView() {
    val viewModel: OrderDetailViewModel = viewModel()
    // Emitted as a sibling before the Row, so the caller's layout decides where it sits relative
    // to the buttons.
    OrderPaidTips()
    // A 72 dp height minus 16 dp padding on each side leaves 40 dp, which every button fills with
    // fillMaxHeight.
    Row(
        Modifier
            .background(Color.White)
            .fillMaxWidth()
            .height(72.dp)
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        MarkButton()
        // AddButton and ConfirmButton each take weight 1f, so they split the width left after the
        // mark and the 12 dp spacer equally.
        AddButton()
        Spacer(modifier = Modifier.width(12.dp))
        ConfirmButton()
    }
    // Visibility follows hasOpenPriceList; dismissing only clears that flag.
    OpenPriceConfirmDialog(viewModel.hasOpenPriceList.value,
        viewModel.openPriceList,
        {
            viewModel.hasOpenPriceList.value = false
        }, {
            // Bar-tab orders always pass false for the seat flag; other orders pass isSeatOrder().
            CheckoutRouter.openCheckout(
                viewModel.orderDetailId,
                if (viewModel.orderDetail3.isBarTabOrder()) false else viewModel.orderDetail3.isSeatOrder(),
                viewModel.orderDetail3.bar_tab_info?.customer_name
            )
            // Cleared after starting checkout so the dialog does not remain on return.
            viewModel.hasOpenPriceList.value = false
        })
}

fun onConfirmOrder(viewModel: UnpaidListViewModel, detailViewModel: OrderDetailViewModel) {
    // Null subOrders gives a null list, which isNullOrEmpty below treats like an empty one.
    var unConfirmedSubOrders =
        detailViewModel.orderDetail3.subOrders?.filter { it.status == "UNCONFIRMED" }
    // With one "UNCONFIRMED" sub-order in "eat_first_pay_later" mode, initialLoading is raised and
    // checkout is skipped; the same order in any other mode goes straight to checkout.
    if (!unConfirmedSubOrders.isNullOrEmpty() && viewModel.orderMode == "eat_first_pay_later") {
        viewModel.initialLoading.value = true
    } else {
        detailViewModel.gotoCheckoutPage()
    }
}
