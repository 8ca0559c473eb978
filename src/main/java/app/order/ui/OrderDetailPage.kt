/*
 * Builds the order detail screen. A top bar sits over a row. The left column shows either the
 * attribute picker for the dish being chosen, or a dish browser whose content depends on the order
 * type. The right column holds the order panel, with a spec overlay while a dish is being chosen.
 * A side menu and a stack of dialogs sit above that, each shown by a state flag on the shared view
 * model. The permission dialogs take keypad input through `addDishHistory` and `removeLastDish`, and
 * they call `clearDishHistory` before they close or after a failed request. The detail dialogs
 * close only by resetting their own flag.
 */
package app.order.ui

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.LoadingDialog
import com.fensaren.module_common.ui.view.MainEventDialog
import com.fensaren.module_common.ui.view.MainEventLoading
import com.fensaren.module_common.ui.view.MainEventToast
import com.fensaren.module_common.ui.view.dialog.CancelOrderDialog
import com.fensaren.module_common.ui.view.dialog.ConfirmCancelOrderDialog
import com.fensaren.module_common.ui.view.dialog.ProgressDialog
import com.fensaren.module_common.ui.view.dialog.SeatDialog
import com.fensaren.module_common.ui.view.dialog.TipDialog
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view.DishDiscountDialog
import order.dialog.DishRemarkDialog
import com.fensaren.module_order.common.view.DishSpecView
import com.fensaren.module_order.common.view.DishWeightDialog
import app.order.view2.SelectDishAttrView
import com.fensaren.module_order.common_order.GiftCardList
import com.fensaren.module_order.common_order.view.CommonDishCategoryView
import com.fensaren.module_order.common_order.view.OrderDishList
import com.fensaren.module_order.common_order.view.OrderDishTopBar
import com.fensaren.module_order.common_order.view.SearchDishTopBar
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import com.fensaren.module_order.orderDetail.isMergedOrder
import com.fensaren.module_order.orderDetail.isTableOrder
import com.fensaren.module_order.orderDetail.ui.view.AssignCourierDialog
import com.fensaren.module_order.orderDetail.ui.view.OrderDetailEffects
import com.fensaren.module_order.orderDetail.ui.view.OrderDetailEvents
import com.fensaren.module_order.orderDetail.ui.view.OrderDetailPanel
import com.fensaren.module_order.orderDetail.ui.view.OrderDetailSideMenu
import com.fensaren.module_order.orderDetail.ui.view.OrderDetailTopBar
import com.fensaren.module_order.orderDetail.ui.view.OrderMoreActionDialog
import com.fensaren.module_order.orderDetail.ui.view.OrderNoticeDialog
import common.GlobalDialogHost
import util.isTrue
import message.MessageSnackbar
import orderdialog.OrderPaymentDialog
import orderdialog.SplitOrderDialog
import orderdialog.SubmitDishDialog
import permission.DetailDialog
import permission.DialogCard
import permission.PermissionDialog
import theme.BodyTextStyle
import theme.HeaderBackground
import theme.PageBackground
import theme.TextPrimary

/**
 * Lays out the whole page from `OrderDetailViewModel` state. Children of a `Box` are drawn in
 * order, so the dialogs declared after the main column appear over it. The flags they read are
 * plain state values, so setting one from any callback recomposes the page and shows or hides that
 * dialog.
 */
@Composable
fun OrderDetailPage(viewModel: OrderDetailViewModel) {
    // The cast throws if the composition is not hosted in an `Activity`. The activity is only
    // passed on to `OrderDetailEffects` at the end.
    val activity = LocalContext.current as Activity
    Box(Modifier) {
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize().background(PageBackground)) {
                // The top bar only gets told whether `newDishList` holds any dishes, which are the
                // ones not yet submitted.
                OrderDetailTopBar(viewModel.newDishList.isNotEmpty())
                Row(Modifier) {
                    Column(Modifier.weight(1f)) {
                        // While `isSelectingDish` is true, the left column is taken over by the
                        // attribute picker. If `selectedCartModel` is null in that state, the
                        // column is left empty.
                        if (viewModel.isSelectingDish.value) {
                            // The third argument is true only when `orderType` equals the literal
                            // "take-away". A null order state compares as not equal, so it gives
                            // false.
                            viewModel.selectedCartModel?.let { cartModel ->
                                SelectDishAttrView(
                                    cartModel,
                                    viewModel,
                                    viewModel.orderDetailState.value?.orderType == "take-away",
                                    viewModel,
                                    Modifier.fillMaxSize()
                                )
                            }
                        } else {
                            // The `Scaffold` top bar overlaps the content, so the content row
                            // below applies only its top padding.
                            Scaffold(
                                modifier = Modifier.fillMaxSize(),
                                topBar = {
                                    if (viewModel.isSearching.value) {
                                        // `isSearching` swaps the normal title bar for the search
                                        // bar. The dish list below stays the same composable
                                        // either way.
                                        SearchDishTopBar(viewModel)
                                    } else {
                                        OrderDishTopBar(viewModel, viewModel.orderTitle, viewModel.orderSubtitle)
                                    }
                                }
                            ) { paddingValues ->
                                Row(Modifier.padding(top = paddingValues.calculateTopPadding())) {
                                    // Gift card orders list gift cards instead of the category
                                    // column and dish list.
                                    if (viewModel.orderDetailState.value.isGiftCardOrder()) {
                                        GiftCardList(viewModel)
                                    } else {
                                        // Category clicks go to `selectCategory`. The highlighted
                                        // category is whatever `selectedCategoryId` holds after
                                        // that.
                                        CommonDishCategoryView(
                                            viewModel.categoryList,
                                            viewModel.selectedCategoryId.value,
                                            { categoryId -> viewModel.selectCategory(categoryId) }
                                        )
                                        OrderDishList(viewModel)
                                    }
                                }
                            }
                        }
                    }
                    // `OrderDetailPanel` is drawn first, so either `DishSpecView` below is layered
                    // over it. The overlay is inset 70dp at the top and 65dp at the bottom from
                    // this box's edges.
                    Box(Modifier) {
                        OrderDetailPanel(viewModel)
                        if (viewModel.isSelectingDish.value) {
                            // `attrCartModel` takes precedence. `selectedCartModel` is only
                            // checked when `attrCartModel` is null.
                            val attrCartModel = viewModel.attrCartModel
                            if (attrCartModel != null) {
                                DishSpecView(
                                    attrCartModel,
                                    modifier = Modifier
                                        .align(Alignment.TopStart)
                                        .padding(start = 12.dp, top = 70.dp, end = 12.dp, bottom = 65.dp)
                                )
                            } else {
                                viewModel.selectedCartModel?.let { cartModel ->
                                    // Only pizza builder dishes open the spec overlay here
                                    if (cartModel.dishModel.isPizzaBuilder()) {
                                        DishSpecView(
                                            cartModel,
                                            modifier = Modifier
                                                .align(Alignment.TopStart)
                                                .padding(start = 12.dp, top = 70.dp, end = 12.dp, bottom = 65.dp)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Declared after the main column inside the same box, so the side menu is drawn over
            // it at the right edge, centred vertically.
            OrderDetailSideMenu(Modifier.align(Alignment.CenterEnd), viewModel)
        }
        // Each of these dialogs decides from the state it is handed whether to draw anything.
        // Calling them here every time keeps them in the tree, and a flag change is enough to show
        // one.
        DishRemarkDialog(viewModel)
        DishDiscountDialog(viewModel)
        OrderNoticeDialog(viewModel.orderNoticeState)
        CheckCancelItemDetailDialog(viewModel.showCancelItemDetail, viewModel)
        CheckPermissionDialog(viewModel.showCheckPermission, viewModel)
        CheckCancelPermissionDialog(viewModel.showCancelPermission, viewModel)
        // Confirming the cancellation does not cancel anything yet. It only sets
        // `showCancelOrderReason`, which opens the reason dialog below.
        ConfirmCancelOrderDialog(viewModel.showConfirmCancelOrder) {
            viewModel.showCancelOrderReason.value = true
        }
        // The reason dialog hands back the reason text first and the enum second. `cancelOrder`
        // takes them the other way round, so the arguments are swapped here.
        CancelOrderDialog(viewModel.showCancelOrderReason) { cancelReason, cancelEnum ->
            viewModel.cancelOrder(cancelEnum, cancelReason)
        }
        CheckCancelOrderDetailDialog(viewModel.showCancelOrderDetail, viewModel)
        MessageSnackbar(viewModel.messageState)
        OrderMoreActionDialog(viewModel)
        SplitOrderDialog(viewModel.showSplitOrder, viewModel)
        DishWeightDialog(viewModel)
        // The submit dialog gets `newDishList` and `submitDishExtras` as separate arguments. The
        // view model is passed as well for its actions.
        SubmitDishDialog(viewModel.showSubmitDishDialog, viewModel.newDishList, viewModel.submitDishExtras, viewModel)
        GlobalDialogHost()
        TipDialog(viewModel.tipDialogState)
        ProgressDialog(viewModel.progressDialogState) { viewModel.dismissProgressDialog() }
        OrderPaymentDialog(viewModel)
        // The seat dialog is composed only while `showSeatDialog` is true. Unlike most dialogs
        // here, the visibility check lives on this page.
        if (viewModel.showSeatDialog.value) {
            // A null `seatCount` shows as one seat. For example, null becomes 1, and 4 stays 4.
            SeatDialog(
                viewModel.seatCount.value ?: 1,
                occupiedSeats = viewModel.occupiedSeats,
                paidSeats = viewModel.paidSeats,
                onSeatClick = { seat ->
                    viewModel.currentSeat.value = seat
                    viewModel.showSeatDialog.value = false
                    viewModel.pageMode.value = "ordering"
                },
                onAddSeat = {
                    if (viewModel.seatCount.value != null) {
                        // Incrementing requires a known count, so while `seatCount` is null,
                        // adding a seat does nothing at all. Otherwise, for example, 3 becomes 4.
                        // The mode is then set to "ordering" before `addSeat` is called, in that
                        // order.
                        viewModel.seatCount.value = viewModel.seatCount.value!! + 1
                        viewModel.pageMode.value = "ordering"
                        viewModel.addSeat()
                    }
                },
                onDeleteSeat = { seat -> viewModel.deleteSeat(seat) },
                onDismiss = { viewModel.showSeatDialog.value = false }
            )
        }
        // The dismiss and confirm actions are passed as function references, so the dialog calls
        // straight into the view model.
        AssignCourierDialog(
            viewModel.showAssignCourier.value,
            viewModel.courierList,
            viewModel::dismissAssignCourierDialog,
            viewModel::confirmAssignCourier
        )
        // This loading overlay follows `loadState` and is drawn inside the outer box. The one
        // below follows `loadingMessage` instead and sits outside it, so both can show at once.
        if (viewModel.loadState.value == LoadState.Loading) {
            LoadingDialog(stringResource(R.string.common_loading))
        }
    }
    // Any message that is not blank shows the loading dialog with that text. An empty or
    // whitespace-only message hides it.
    if (viewModel.loadingMessage.value.isNotBlank()) {
        LoadingDialog(viewModel.loadingMessage.value)
    }
    // Effects and events come after all the visible content. They receive the activity taken from
    // `LocalContext` at the top.
    OrderDetailEffects(viewModel, activity)
    OrderDetailEvents(viewModel)
    MainEventToast()
    MainEventLoading()
    MainEventDialog()
}

/**
 * Asks for keypad confirmation before a dish is refunded. It shows the dish name, the chosen
 * reason and the quantity times the unit sale price. The reason and dish item are read from the
 * instance returned by `viewModel()`. The seats, the input and the refund all go through the
 * `viewModel` parameter.
 */
@Composable
fun CheckPermissionDialog(isShow: MutableState<Boolean>, viewModel: OrderDetailViewModel) {
    // Returns before composing anything unless the flag is true, so the dialog only exists while
    // `showCheckPermission` is set.
    if (!isShow.value.isTrue()) return
    // `viewModel()` resolves a view model for the current owner, independently of the `viewModel`
    // parameter.
    val orderViewModel: OrderDetailViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    // An index past the preset reasons selects the custom reason text
    val reason = if (orderViewModel.selectedReasonIndex.value >= orderViewModel.reasonList.size) {
        orderViewModel.customReason.value
    } else {
        // This branch only runs for indices below `reasonList.size`, so `reasonResIds` must have
        // an entry at every such index.
        stringResource(orderViewModel.reasonResIds[orderViewModel.selectedReasonIndex.value])
    }
    // The lambdas after the seat list are, in order: the card content, appending a keypad
    // character, confirming, deleting the last character, and dismissing.
    PermissionDialog(
        viewModel.dishHistory,
        {
            // A total is shown only when both the unit price and `subOrderIndex` are present. For
            // example, a price of 1250 and a quantity of 2 pass 2500 to `PriceFormatter`. If
            // either is missing, the line is blank.
            val totalPrice = if (orderViewModel.selectedDishItem.value?.fare?.item_sale_price != null &&
                viewModel.subOrderIndex != null
            ) {
                PriceFormatter.format(
                    orderViewModel.selectedDishItem.value?.fare?.item_sale_price!! * viewModel.subOrderIndex!!
                )
            } else {
                ""
            }
            DialogCard {
                Text(
                    orderViewModel.selectedDishItem.value?.spuName.orEmpty(),
                    style = BodyTextStyle.copy(color = TextPrimary)
                )
                Text(reason, style = BodyTextStyle.copy(color = TextPrimary))
                Text(totalPrice, style = BodyTextStyle.copy(color = TextPrimary))
            }
        },
        { viewModel.addDishHistory(it) },
        {
            // The refund uses `subOrderIndex` as the quantity and joins the selected seats with no
            // separator. For example, seats 1 and 3 become "13". Nothing is sent while
            // `subOrderIndex` is null.
            viewModel.subOrderIndex?.let { quantity ->
                viewModel.refundDish(
                    quantity,
                    viewModel.dishHistory.joinToString(""),
                    {
                        // On success the dialog closes and the input is cleared. On failure only
                        // the input is cleared, so the dialog stays open for another attempt.
                        viewModel.showCheckPermission.value = false
                        viewModel.clearDishHistory()
                    },
                    { viewModel.clearDishHistory() }
                )
            }
        },
        { viewModel.removeLastDish() },
        {
            // Dismissing clears the input before it hides the dialog, so the next opening starts
            // empty.
            viewModel.clearDishHistory()
            viewModel.showCheckPermission.value = false
        }
    )
}

/**
 * Asks for keypad confirmation before voiding the whole order. The card shows the table number and
 * the unpaid total.
 */
@Composable
fun CheckCancelPermissionDialog(isShow: MutableState<Boolean>, viewModel: OrderDetailViewModel) {
    if (!isShow.value.isTrue()) return
    PermissionDialog(
        viewModel.dishHistory,
        {
            DialogCard {
                // The table number is turned into text with a string template, whatever type
                // `tableNumber` holds.
                Text("${viewModel.tableNumber.value}", style = BodyTextStyle.copy(color = TextPrimary))
                Text(
                    PriceFormatter.format(viewModel.orderDetailState.value?.fare?.unpaid_total ?: 0L),
                    style = BodyTextStyle.copy(color = TextPrimary)
                )
            }
        },
        { viewModel.addDishHistory(it) },
        {
            // Orders that are neither table orders nor merged orders are voided by `orderId`.
            // Table and merged orders go through `voidTableOrder` with `tableOrderId` instead.
            // Both calls get the same reason and the same joined seat string.
            if (!viewModel.orderDetailState.value?.isTableOrder().isTrue() &&
                !viewModel.orderDetailState.value?.isMergedOrder().isTrue()
            ) {
                viewModel.voidOrder(
                    viewModel.orderId,
                    viewModel.cancelReason,
                    viewModel.dishHistory.joinToString(""),
                    {
                        viewModel.clearDishHistory()
                        // As with the refund, only a successful void closes the dialog. A failed
                        // one just clears the input.
                        viewModel.showCancelPermission.value = false
                    },
                    { viewModel.clearDishHistory() }
                )
            } else {
                viewModel.voidTableOrder(
                    viewModel.tableOrderId.value,
                    viewModel.cancelReason,
                    viewModel.dishHistory.joinToString(""),
                    {
                        viewModel.clearDishHistory()
                        viewModel.showCancelPermission.value = false
                    },
                    { viewModel.clearDishHistory() }
                )
            }
        },
        { viewModel.removeLastDish() },
        {
            viewModel.clearDishHistory()
            viewModel.showCancelPermission.value = false
        }
    )
}

/**
 * Shows a read-only summary of the dish being cancelled. It has a header row of items, quantity
 * and discount, then one value row. It closes only by clearing `showCancelItemDetail`.
 */
@Composable
fun CheckCancelItemDetailDialog(isShow: MutableState<Boolean>, viewModel: OrderDetailViewModel) {
    if (!isShow.value.isTrue()) return
    DetailDialog(
        {
            Row(
                modifier = Modifier
                    .background(HeaderBackground, RoundedCornerShape(4.dp))
                    .height(42.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    stringResource(R.string.permission_items),
                    Modifier.padding(start = 16.dp).weight(1f),
                    style = BodyTextStyle.copy(color = TextPrimary)
                )
                Text(
                    stringResource(R.string.permission_qty),
                    Modifier.padding(start = 16.dp).weight(1f),
                    style = BodyTextStyle.copy(color = TextPrimary)
                )
                Text(
                    stringResource(com.fensaren.module_checkout.R.string.permission_discount),
                    Modifier.padding(start = 16.dp).weight(1f),
                    style = BodyTextStyle.copy(color = TextPrimary)
                )
            }
            // Each column uses weight 1 with 16dp start padding, matching the header, so the
            // values line up under their headings.
            Row(Modifier.fillMaxWidth()) {
                Text(
                    viewModel.selectedDishItem.value?.spuName.toString(),
                    Modifier.padding(start = 16.dp).weight(1f),
                    maxLines = 1,
                    style = BodyTextStyle.copy(color = TextPrimary)
                )
                // The same rule as the permission dialog applies: the total is the unit sale price
                // times `subOrderIndex`, and blank if either one is missing.
                val totalPrice = if (viewModel.selectedDishItem.value?.fare?.item_sale_price != null &&
                    viewModel.subOrderIndex != null
                ) {
                    PriceFormatter.format(
                        viewModel.selectedDishItem.value?.fare?.item_sale_price!! * viewModel.subOrderIndex!!
                    )
                } else {
                    ""
                }
                Text(
                    viewModel.subOrderIndex.toString(),
                    Modifier.padding(start = 16.dp).weight(1f),
                    style = BodyTextStyle.copy(color = TextPrimary)
                )
                Text(
                    totalPrice,
                    Modifier.padding(start = 16.dp).weight(1f),
                    maxLines = 1,
                    style = BodyTextStyle.copy(color = TextPrimary)
                )
            }
        },
        { viewModel.showCancelItemDetail.value = false }
    )
}

/**
 * Shows a read-only summary of the order being cancelled: table or meal number, amount, and who
 * placed it. It closes by clearing `showCancelOrderDetail`.
 */
@Composable
fun CheckCancelOrderDetailDialog(isShow: MutableState<Boolean>, viewModel: OrderDetailViewModel) {
    if (!isShow.value.isTrue()) return
    DetailDialog(
        {
            Row(
                modifier = Modifier
                    .background(HeaderBackground, RoundedCornerShape(4.dp))
                    .height(42.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    stringResource(R.string.table_meal_number),
                    Modifier.padding(start = 16.dp).weight(1f),
                    style = BodyTextStyle.copy(color = TextPrimary)
                )
                Text(
                    stringResource(com.fensaren.module_checkout.R.string.permission_amount),
                    Modifier.padding(start = 16.dp).weight(1f),
                    style = BodyTextStyle.copy(color = TextPrimary)
                )
                Text(
                    stringResource(com.fensaren.module_checkout.R.string.primission_order_by),
                    Modifier.padding(start = 16.dp).weight(1f),
                    style = BodyTextStyle.copy(color = TextPrimary)
                )
            }
            Row(Modifier.fillMaxWidth()) {
                // The meal number is appended in brackets only when it is not empty. For example,
                // table "5" with meal number "12" shows "5(12)", and with an empty meal number
                // just "5".
                val mealNumberSuffix = if (viewModel.mealNumber.value.isNotEmpty()) {
                    "(${viewModel.mealNumber.value})"
                } else {
                    ""
                }
                Text(
                    "${viewModel.tableNumber.value}$mealNumberSuffix",
                    Modifier.padding(start = 16.dp).weight(1f),
                    style = BodyTextStyle.copy(color = TextPrimary)
                )
                // The unpaid total falls back to 0 when the order state or its fare is missing.
                Text(
                    PriceFormatter.format(viewModel.orderDetailState.value?.fare?.unpaid_total ?: 0L),
                    Modifier.padding(start = 16.dp).weight(1f),
                    style = BodyTextStyle.copy(color = TextPrimary)
                )
                // A missing order state or `order_by` leaves this column empty.
                Text(
                    viewModel.orderDetailState.value?.order_by ?: "",
                    Modifier.padding(start = 16.dp).weight(1f),
                    style = BodyTextStyle.copy(color = TextPrimary)
                )
            }
        },
        { viewModel.showCancelOrderDetail.value = false }
    )
}
