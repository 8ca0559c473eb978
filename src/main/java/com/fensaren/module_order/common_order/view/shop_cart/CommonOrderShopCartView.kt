/*
 * Builds the order screen's shopping-cart side panel as a fixed-width Compose Scaffold. Its top
 * bar holds a header bound to CommonOrderViewModel state, then an optional self-delivery picker
 * and notice banner; the bottom bar comes from newDishComboView. The body shows an empty
 * placeholder, the cart grouped into seat sections in numeric order, or the flat cart list.
 * CommonOrderViewModel owns almost all state read and written here, while OrderDetailViewModel
 * backs only the bar tab dialog, the more menu and the bottom bar. A local flag drives the
 * clear-cart confirmation dialog, which is composed after the Scaffold.
 */
package com.fensaren.module_order.common_order.view.shop_cart

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import bartab.barTabDialog
import com.fensaren.module_common.ui.view.CommonAlertDialog
import com.fensaren.module_crm.dialog.DialogShowCustomerList
import dialog.CustomerDeliveryAddressView
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.BarTabAfterIncreasePreAuthOperationModel
import app.order.view2.EmptyView
import app.order.view2.NewShopCartListItemView
import com.fensaren.module_order.common.view.sectionTitle
import ui.common.CommonDivider
import com.fensaren.module_order.common_order.CommonOrderViewModel
import com.fensaren.module_order.common_order.view.ManualSelectOrderTypeView
import com.fensaren.module_order.common_order.view.orderNumberView
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import app.eventflow.CrmEventFlowHolder
import com.fensaren.module_common.model.EventModel
import ext.orFalse
import kotlinx.coroutines.launch
import androidx.compose.runtime.rememberCoroutineScope
import com.fensaren.module_common.ui.view.ButtonArrangement
import ui.common.commonDialog
import header.orderHeaderView
import kotlin.text.toIntOrNull
import theme.PanelBackground
import ui.ordermoremenu.CommonNewOrderMoreMenu

/**
 * The Activity is not used directly; it is only handed on to the bar tab dialog, the more menu
 * and the bottom combo view.
 */
@Composable
fun CommonOrderShopCartView(
    activity: Activity?
) {
    // Calling viewModel() with no key returns the instance scoped to the nearest
    // ViewModelStoreOwner, so both view models are shared with other composables under the same
    // owner.
    val commonOrderViewModel: CommonOrderViewModel = viewModel()
    val orderDetailViewModel: OrderDetailViewModel = viewModel()

    // The flag uses remember rather than rememberSaveable, so it survives recomposition but resets
    // if the composition is recreated.
    val showClearDialog = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Reading through the delegate subscribes this composable to guest count changes; the value is
    // nullable, as the increase callback shows.
    val guestCount by commonOrderViewModel.peopleCount()

    // Runs on first composition and again whenever guestCount changes, cancelling any earlier run.
    // For example, a rise from 2 to 3 reloads the cart and then refreshes prices, always in that
    // order.
    LaunchedEffect(guestCount) {
        commonOrderViewModel.refreshCart()
        commonOrderViewModel.refreshPrice()
    }

    // The panel is 400dp wide and spans the full height; the content lambda's padding is used
    // below to keep items clear of the bottom bar.
    Scaffold(
        modifier = Modifier
            .width(400.dp)
            .fillMaxHeight()
            .background(PanelBackground),
        topBar = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The header always gets isShopCart = true. hasTableCode is true only for a
                // non-null, non-blank table code, and selfDeliveryContent is supplied only for the
                // "self_delivery" method.
                orderHeaderView(
                    deliveryMethod = commonOrderViewModel.orderType,
                    customerPhone = commonOrderViewModel.customerPhone,
                    orderInfo = commonOrderViewModel.orderInfo(),
                    guestCount = commonOrderViewModel.peopleCount().value,
                    orderTitle = commonOrderViewModel.orderTitle,
                    orderNumber = commonOrderViewModel.mealNumber.value,
                    isShopCart = true,
                    hasTableCode = commonOrderViewModel.orderInfo().getTableNum().isNotBlank(),
                    isEditable = commonOrderViewModel.isEditable.value,
                    isSubmitting = commonOrderViewModel.isSubmitting.value,
                    isOrderPlaced = commonOrderViewModel.isOrderPlaced,
                    remark = commonOrderViewModel.orderRemark().value,
                    selectedSeats = commonOrderViewModel.selectedSeats,
                    lockedSeats = commonOrderViewModel.lockedSeats,
                    selfDeliveryContent = if (commonOrderViewModel.orderType == "self_delivery") {
                        { ManualSelectOrderTypeView(commonOrderViewModel) }
                    } else null,
                    onTableClick = {
                        // 仅堂食且未下单时可选桌
                        if (!commonOrderViewModel.isSubmitting.value &&
                            commonOrderViewModel.orderType == "in-store" &&
                            !commonOrderViewModel.isOrderPlaced
                        ) {
                            // This path opens the table picker only when nothing is globally busy,
                            // the method is "in-store" and the order is not yet placed;
                            // onChangeTableClick below opens it with no such check.
                            commonOrderViewModel.showTableDialog.value = true
                            commonOrderViewModel.loadEmptyTables()
                        }
                    },
                    onChangeTableClick = {
                        commonOrderViewModel.showTableDialog.value = true
                        commonOrderViewModel.loadEmptyTables()
                    },
                    extraContent = {
                        if (commonOrderViewModel.mealNumber.value.isEmpty() && commonOrderViewModel.isOrderNumberRequired) {
                            // The order number input appears only while no number is set and the
                            // view model requires one.
                            orderNumberView(commonOrderViewModel)
                        }
                    },
                    onGuestCountChange = { count ->
                        commonOrderViewModel.peopleCount().value = count
                    },
                    onSeatSelected = { index ->
                        commonOrderViewModel.selectedSeat().value = index
                    },
                    onGuestCountIncrease = {
                        if (commonOrderViewModel.peopleCount().value != null) {
                            // A null count stays null. Otherwise it goes up by one, e.g. 4 to 5,
                            // which also re-keys the LaunchedEffect above and reloads the cart.
                            commonOrderViewModel.peopleCount().value = commonOrderViewModel.peopleCount().value!! + 1
                        }
                    },
                    onSeatSwitch = { index ->
                        commonOrderViewModel.switchSeat(index)
                    },
                    onMoreClick = {
                        commonOrderViewModel.showMoreDialog.value = true
                    },
                    onBarTabClick = {
                        orderDetailViewModel.showBarTabPanel.value = true
                    },
                    dialogs = {
                        barTabDialog(
                            activity,
                            orderDetailViewModel.showBarTabPanel,
                            commonOrderViewModel,
                            orderDetailViewModel,
                            commonOrderViewModel.orderInfo().getTableNum().isNotBlank(),
                            commonOrderViewModel.paymentMethod.value,
                            {
                                // This is the increase pre-auth action. It shows the increase
                                // dialog, registers what to do once the increase finishes, and
                                // then hides the bar tab dialog.
                                commonOrderViewModel.tableOrder.value = true
                                commonOrderViewModel.barTabPreAuthOperation = (
                                    BarTabAfterIncreasePreAuthOperationModel(
                                        { amount ->
                                            if (amount != null) {
                                                // For the first callback, a non-null amount becomes
                                                // the pre-auth amount and switches payment to
                                                // "auth"; the order detail is refreshed whether or
                                                // not an amount came back.
                                                commonOrderViewModel.preAuthAmount().value = amount
                                                commonOrderViewModel.paymentMethod.value = "auth"
                                            }
                                            orderDetailViewModel.loadOrder()
                                        },
                                        { amount ->
                                            if (amount != null) {
                                                // The second callback stores the amount in the same
                                                // way but does not refresh the order detail.
                                                commonOrderViewModel.preAuthAmount().value = amount
                                                commonOrderViewModel.paymentMethod.value = "auth"
                                            }
                                        },
                                        ""
                                    )
                                )
                                // The dialog is hidden only after the follow-up callbacks are
                                // registered.
                                orderDetailViewModel.showBarTabPanel.value = false
                            },
                            {
                                // This is the close bar tab action. If the current pre-auth covers
                                // the order, it asks for close confirmation; otherwise it opens
                                // the pre-auth dialog first.
                                if (commonOrderViewModel.hasPendingPreAuth(commonOrderViewModel.preAuthAmount().value)) {
                                    commonOrderViewModel.showCloseMilaNix.value = true
                                } else {
                                    commonOrderViewModel.showPreAuthInputDialog.value = true
                                }
                                // The bar tab dialog is hidden in both branches.
                                orderDetailViewModel.showBarTabPanel.value = false
                            },
                            if (commonOrderViewModel.hasCartItems()) {
                                { showClearDialog.value = true }
                            } else null
                        )
                        // The more button's menu; its "remove all items" asks as the clear-cart
                        // confirmation does.
                        CommonNewOrderMoreMenu(
                            activity,
                            commonOrderViewModel.showMoreDialog,
                            commonOrderViewModel,
                            orderDetailViewModel,
                            onRemoveAllItems = if (commonOrderViewModel.hasCartItems()) {
                                { showClearDialog.value = true }
                            } else null
                        )
                        DialogShowCustomerList(commonOrderViewModel.customerStateHolder.listState) {
                            // Choosing a customer is reported only through this event name;
                            // nothing else in this view reacts to it.
                            scope.launch { CrmEventFlowHolder.eventFlow.emit(EventModel("crm_event_choose_customer")) }
                        }
                    }
                )
                // The divider separates the header from the optional picker and notice below it.
                CommonDivider()
                // The picker reads the current option and writes the user's choice straight back
                // into view model state.
                if (commonOrderViewModel.orderType == "self_delivery") {
                    Column(
                        modifier = Modifier
                            .padding(horizontal = 20.dp)
                            .padding(top = 10.dp)
                    ) {
                        CustomerDeliveryAddressView(
                            commonOrderViewModel.selfDeliveryOption.value,
                            commonOrderViewModel.customerStateHolder
                        ) { option ->
                            commonOrderViewModel.selfDeliveryOption.value = option
                        }
                    }
                }
                // The banner shows only for non-empty notice text, and tapping it opens the full
                // notice dialog.
                if (commonOrderViewModel.noticeText.value.isNotEmpty().orFalse()) {
                    noticeView(commonOrderViewModel.noticeText.value) {
                        commonOrderViewModel.showNoticeDialog.value = true
                    }
                }
            }
        },
        bottomBar = {
            newDishComboView(
                activity, orderDetailViewModel = orderDetailViewModel
            )
        },
    ) {
        // The placeholder needs both the flat list and the seat map to be empty; when seat
        // sections exist, the flat list is not shown at all.
        if (commonOrderViewModel.cartList.isEmpty() && commonOrderViewModel.cartSeatMap.isEmpty()) {
            //显示空页面
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                contentAlignment = Alignment.TopStart
            ) {
                // Scaffold padding is passed in so the placeholder sits between the top and bottom
                // bars.
                EmptyView(it, R.drawable.ic_new_empty_order, stringResource(R.string.order_empty_tips))
            }
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                contentAlignment = Alignment.BottomEnd
            ) {
                // The bottom content padding lets the last cart item scroll above the bottom bar
                // instead of ending up under it.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = it.calculateBottomPadding())
                ) {
                    // Seat keys are strings. Only keys that parse as integers are kept, and they
                    // are sorted by number, so "2" comes before "10", unlike plain string order.
                    if (commonOrderViewModel.cartSeatMap.isNotEmpty()) {
                        // 按 cartSection 值对分区进行排序，确保顺序固定
                        commonOrderViewModel.cartSeatMap.toList()
                            .filter { section -> section.first.toIntOrNull() != null }
                            .sortedWith(compareBy { section ->
                                val index = section.first.toIntOrNull()
                                index ?: Int.MAX_VALUE
                            })
                            .forEach { section ->
                                val itemIndex = section.first.toIntOrNull()
                                if (itemIndex != null) {
                                    val shopCarts = section.second
                                    // 渲染分区标题
                                    item {
                                        // A section title is highlighted when its seat index
                                        // matches selectedSeatIndex, and tapping it makes that
                                        // seat the selected one.
                                        val isSelected = commonOrderViewModel.selectedSeat().value == itemIndex
                                        sectionTitle(
                                            label = section.first,
                                            isSelected = isSelected,
                                            onClick = {
                                                commonOrderViewModel.selectedSeat().value = itemIndex
                                            }
                                        )
                                    }
                                    if (shopCarts.isNotEmpty()) {
                                        // toList snapshots the section's items, so the lazy item
                                        // indices line up with a fixed list.
                                        val safeSeatShopCarts = shopCarts.toList()
                                        // The third argument is false only for the section's last
                                        // item. With 3 items, indices 0 and 1 get true and index 2
                                        // gets false.
                                        itemsIndexed(safeSeatShopCarts) { index, shopCart ->
                                            if (index < safeSeatShopCarts.size) {
                                                // 第三个参数：是否不是分区最后一项
                                                NewShopCartListItemView(
                                                    shopCart,
                                                    commonOrderViewModel,
                                                    safeSeatShopCarts.size != index + 1
                                                )
                                            }
                                        }
                                    } else {
                                        // A seat with no items still shows its title, followed by
                                        // a 10dp gap.
                                        item {
                                            Spacer(modifier = Modifier.height(10.dp))
                                        }
                                    }
                                }
                            }
                    } else {
                        // 没有分区时直接显示购物车列表
                        val safeCartList = commonOrderViewModel.cartList.toList()
                        // The flat list is also snapshotted with toList, and its items get no
                        // last-item flag.
                        itemsIndexed(safeCartList) { index, shopCart ->
                            if (index < safeCartList.size) {
                                NewShopCartListItemView(shopCart, commonOrderViewModel)
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is composed outside the Scaffold only while the flag is set, and its strings are
    // resolved only then.
    if (showClearDialog.value) {
        val confirmClearMsg = stringResource(R.string.order_clear_shopCart)
        val cancel = stringResource(R.string.common_cancel)
        val confirm = stringResource(R.string.common_confirm)
        // 共用弹窗组件 - 清空购物车
        CommonAlertDialog(
            visible = true,
            confirmText = confirmClearMsg,
            yesText = confirm,
            noText = cancel,
            onYesClick = {
                // 用户选择删除，调用清空购物车
                commonOrderViewModel.clearCart()

                showClearDialog.value = false
            },
            onNoClick = {
                // 关闭弹窗
                showClearDialog.value = false
            },
            onCloseClick = {
                // 点击关闭按钮时，关闭弹窗
                showClearDialog.value = false
            }
        )
    }

    // The notice banner's full text; reading it ends the notice.
    if (commonOrderViewModel.showNoticeDialog.value) {
        commonDialog(
            visible = true,
            message = commonOrderViewModel.noticeText.value,
            arrangement = ButtonArrangement.Single,
            onConfirm = {
                commonOrderViewModel.showNoticeDialog.value = false
                commonOrderViewModel.showKitchenPrintFailed.value = false
            },
            onDismissRequest = { commonOrderViewModel.showNoticeDialog.value = false }
        )
    }
}
