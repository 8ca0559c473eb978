/*
 * Draws the order detail screen from an OrderDetailViewModel. The screen has a navigation bar,
 * then a row with a left area and the shop cart on the right, and a return button layered on top.
 * The left area shows either the menu (header or search bar, category list, dish list) or an
 * attribute picker. After the layout come the dialogs and overlays. Each decides whether to show
 * from a MutableState in the view model, and clearing that state closes it. Four helper
 * composables at the end draw the detail and PIN confirmation dialogs for partial refunds and
 * order cancellation. All state lives in the view model, so the page only redraws what the view
 * model holds.
 */
package orderdetail

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order.R
import com.fensaren.module_checkout.R as CheckoutR
import com.fensaren.module_order.common_order.view.CommonDishCategoryView
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import app.ext.clickableNoIndication
import app.fenvetix.ui.FenveTixDialog
import app.common.util.PriceFormatter
import app.order.view2.OpenPriceInputDialog
import app.order.view2.SelectDishSingleAttrDialog
import app.order.view2.SelectDishAttrView
import app.permission.ui.PermissionPinCodeDetailDialog
import app.permission.ui.PinCodeDialog
import milaNix.MilaNixView
import milaNix.OrderDetailNavigationView
import milaNix.RefundDialog
import milaNix.ToConfirmOrderDetailView
import milaNix.OrderDetailReturnView
import milaNix.OrderDetailShopCartView
import dialog2.showCancelOrderDialog
import dialog2.CancelOrderDisableDialog
import dialog2.chooseSeatDialog
import dialog2.ExpiredStage3TipDialog
import dialog2.ToAcceptStatusView
import feedback.PrinterNotConnectDialog
import util.isTrue
import openprice.dialog2.showOpenPriceConfirmDialog
import order.dialog.DishRemarkDialog
import order.dialog.DishesSoldOutDialog
import order.dialog.DishDisplaySettingDialog
import order.view.CommonDishListItemView
import order.view.CommonDishSearchView
import order.view.CommonOrderHeaderView
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import ui.common.LoadingWithText

/**
 * Lays out the whole page from view model state. Nothing is remembered locally, so every visible
 * change comes from writing to the view model's state holders.
 */
@Composable
fun OrderDetailPage(viewModel: OrderDetailViewModel) {
    // LocalContext is cast straight to Activity, so this page must be hosted where the context is
    // an Activity itself; any other context throws ClassCastException here. The activity is only
    // used by MilaNixView at the end.
    val activity = LocalContext.current as Activity

    // This Box has no modifier, so it sizes to its content. Children declared later are drawn
    // above earlier ones, which puts the dialogs and the loading overlay after the main layout.
    Box(
        modifier = Modifier
    ) {
        // This Box fills the screen so the return view declared after the column can align to its
        // center-end edge and sit over the menu and the cart.
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // The column stacks the navigation bar above the menu and cart row. The navigation
            // view is passed true exactly when cartList holds at least one item.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppColors.background()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 添加导航组件
                OrderDetailNavigationView(!viewModel.cartList.isEmpty())

                // The menu column has weight 1f, so it takes whatever width remains after the shop
                // cart view on the right is measured.
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // While isPriceDialogShown is true, the attribute picker replaces the whole
                        // menu area (header, categories and dish list); the shop cart on the right
                        // stays visible. If selectedCartModel is null, this column renders nothing
                        // until the flag is cleared.
                        if (viewModel.isPriceDialogShown.value) {
                            viewModel.selectedCartModel?.let {
                                // The third argument is true only when the order type equals
                                // "take-away" exactly. It is false when orderDetail is null, when
                                // the type is null, or for any other type string.
                                SelectDishAttrView(
                                    it,
                                    viewModel,
                                    viewModel.orderDetail.value?.orderType == "take-away"
                                )
                            }
                        } else {
                            // The top bar switches between the search header and the normal header
                            // on gotoSearch. The normal header also receives the current seat, so
                            // it redraws when a seat is picked in the seat dialog below.
                            Scaffold(modifier = Modifier.fillMaxSize(),
                                topBar = {
                                    if (viewModel.gotoSearch.value) {
                                        // 搜索模式Header
                                        CommonDishSearchView(viewModel)
                                    } else {
                                        // 正常模式
                                        CommonOrderHeaderView(viewModel, viewModel.currentSeat.value)
                                    }
                                }) {
                                // Only the top value of the Scaffold's inner padding is applied.
                                // The bottom and side insets are ignored, so the list starts just
                                // below the top bar.
                                Row(
                                    modifier = Modifier.padding(top = it.calculateTopPadding()),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // A category tap selects that category and filters the dish
                                    // list to it.
                                    CommonDishCategoryView(
                                        viewModel.categoryList,
                                        viewModel.selectedCategoryId.value
                                    ) { categoryId ->
                                        viewModel.selectCategory(categoryId)
                                    }
                                    // The dish list gets the whole view model rather than a list,
                                    // so it reads its own data from the view model.
                                    CommonDishListItemView(viewModel)
                                }
                            }
                        }

                    }
                    // The cart view sits outside the if/else above, so it stays on screen in both
                    // menu mode and attribute picker mode.
                    OrderDetailShopCartView(viewModel)
                }
            }

            // 返回按钮放在最上层
            OrderDetailReturnView(Modifier.align(Alignment.CenterEnd), viewModel)
        }

        // From here to the seat picker, each dialog is composed on every recomposition and decides
        // for itself whether to show from the state it is given.
        OpenPriceInputDialog(viewModel)


        // The refund dialog is given only the openRefundDialog state holder, not the view model.
        RefundDialog(viewModel.openRefundDialog)

        // Shown while isPaymentPending is true. Dismissing it sets isPaymentPending back to false.
        CheckCancelItemDetailDialog(viewModel.isPaymentPending, viewModel)


        // Shown while barTabOrder is true. It is closed by dismissing it, by tapping the amount,
        // or by the refundDish callback that sets barTabOrder to false.
        CheckPermissionDialog(viewModel.barTabOrder, viewModel)


        // Shown while isSubmitting is true. It is closed by dismissing it or by tapping the
        // amount. Its commit calls cancelOrder with the PIN.
        CheckCancelPermissionDialog(viewModel.isSubmitting, viewModel)

        //状态不支持取消订单弹窗
        CancelOrderDisableDialog(viewModel.isCustomerAdded, onConfirmClick = {
            //权限判断取消订单，弹出输入原因弹窗
            viewModel.creditEnabled.value = true

        })

        // Visibility follows creditEnabled, which the confirm button of CancelOrderDisableDialog
        // sets to true. The callback yields reason first and enum second, but cancelOrder is
        // called with the enum first and the reason second.
        showCancelOrderDialog(viewModel.creditEnabled) { cancelReason, cancelEnum ->
            viewModel.cancelOrder(cancelEnum, cancelReason)
        }

        // Shown while isBillRequested is true. Dismissing it sets isBillRequested back to false.
        CheckCancelOrderDetailDialog(viewModel.isBillRequested, viewModel)

        // This dialog is driven by printerErrorDialogState alone.
        PrinterNotConnectDialog(viewModel.printerErrorDialogState)

        // Receives the whole view model and decides its own visibility from it.
        ToConfirmOrderDetailView(viewModel)

        //选择价格查看
        DishDisplaySettingDialog(viewModel.isPricing, viewModel)

        //单选商品规格
        SelectDishSingleAttrDialog(
            viewModel,
            viewModel.orderDetail.value?.orderType == "take-away"
        )
        // The sold-out dialog gets both the current cart list and the failed dishes, plus the view
        // model for its actions.
        DishesSoldOutDialog(
            viewModel.showFailedDishesDialog,
            viewModel.cartList,
            viewModel.failedDishes,
            viewModel
        )


        /**
         * 唤起小二弹窗
         */
        FenveTixDialog()

        // This view is driven only by hasPrintedBill.
        ToAcceptStatusView(viewModel.hasPrintedBill)

        // Shown while checkoutEnabled is true and lists openPriceList. Its click action calls
        // confirmOpenPrice.
        showOpenPriceConfirmDialog(
            viewModel.checkoutEnabled,
            viewModel.openPriceList,
            onClickEvent = { viewModel.confirmOpenPrice() }
        )

        // Driven by shopVersionState. Confirming it calls loadOpenPriceList.
        ExpiredStage3TipDialog(viewModel.shopVersionState, onConfirm = {
            viewModel.loadOpenPriceList()
        })

        DishRemarkDialog(viewModel)

        // The seat picker stays open while isSeatPicking is true. A null seat count is shown as 1
        // seat. Picking a seat closes the picker, but adding a seat leaves it open.
        if (viewModel.isSeatPicking.value) {
            // If maxSeat is null, the picker shows 1 seat and onAdd does nothing, so the count
            // stays at 1. With maxSeat 4, tapping add makes it 5, sets the status to "ordering"
            // and rebuilds the seat cart map. Confirming seat 3 sets currentSeat to 3, closes the
            // picker and sets the status to "ordering".
            chooseSeatDialog(
                viewModel.maxSeat.value ?: 1,
                onConfirm = { seat ->
                    viewModel.currentSeat.value = seat
                    viewModel.isSeatPicking.value = false
                    viewModel.orderStatusState.value = "ordering"
                },
                onAdd = {
                    viewModel.maxSeat.value?.let {
                        // The seat count is raised before rebuildSeatCartMap is called, so the
                        // rebuild runs with the new count already in maxSeat.
                        viewModel.maxSeat.value = it + 1
                        viewModel.orderStatusState.value = "ordering"
                        viewModel.rebuildSeatCartMap()
                    }
                },
                onDismissRequest = {
                    viewModel.isSeatPicking.value = false
                })
        }


        // The loading overlay appears only while loadState equals LoadState.Loading. Any other
        // state shows nothing here.
        if (viewModel.loadState.value == LoadState.Loading) {
            LoadingWithText(stringResource(R.string.common_loading))
        }


    }
    // This overlay sits outside the outer Box, so it is a sibling of the Box in whatever layout
    // hosts this page. It shows whenever loadingText holds any non-whitespace character, with that
    // text.
    if (viewModel.loadingText.value.isNotBlank()) {
        LoadingWithText(viewModel.loadingText.value)
    }

    // Composed last, and the only user of the Activity cast at the top of the page.
    MilaNixView(viewModel, activity)

}

/**
 * 部分取消确认弹窗
 */
@Composable
fun CheckCancelItemDetailDialog(
    isShow: MutableState<Boolean>,
    viewModel: OrderDetailViewModel
) {
    // Shows a two-row table while isShow is true. The header row holds the item, quantity and
    // discount labels. The value row holds the selected dish name, pendingRefundQuantity and the
    // line total. Dismissing clears viewModel.isPaymentPending, not isShow, so callers must pass
    // that same state for dismissal to hide it.
    if (isShow.value.isTrue()) {
        // The first Row is the header strip: a 42dp card-colored band with three equal-weight
        // labels, matched column for column by the value row below.
        PermissionPinCodeDetailDialog(content = {
            Row(
                modifier = Modifier
                    .background(
                        color = AppColors2.cardBackground(),
                        shape = RoundedCornerShape(4.dp)
                    )
                    .height(42.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Each cell uses weight 1f with a 16dp start padding, so the three header columns
                // line up with the three value cells under them.
                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = stringResource(R.string.permission_items),
                    style = AppTypography.body().copy(
                        color = AppColors2.primaryText(),
                    )
                )
                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = stringResource(R.string.permission_qty),
                    style = AppTypography.body().copy(
                        color = AppColors2.primaryText(),
                    )
                )
                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = stringResource(CheckoutR.string.permission_discount),
                    style = AppTypography.body().copy(
                        color = AppColors2.primaryText(),
                    )
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = viewModel.selectedDish.value?.spuName.toString(),
                    style = AppTypography.body().copy(
                        color = AppColors2.primaryText(),
                    ),
                    maxLines = 1
                )
                // Price and quantity are each widened to Long before they are multiplied. For
                // example, a sale price of 1250 and a quantity of 3 pass 3750 to
                // formatWithCurrency. If either value is null, the cell is empty.
                var value =
                    if (viewModel.selectedDish.value?.fare?.item_sale_price != null && viewModel.pendingRefundQuantity != null) {
                        PriceFormatter.formatWithCurrency(
                            viewModel.selectedDish.value?.fare?.item_sale_price!!.toLong() * viewModel.pendingRefundQuantity!!.toLong()
                        )
                    } else {
                        ""
                    }
                // The middle cell shows the pending refund quantity as plain text.
                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = viewModel.pendingRefundQuantity.toString(),
                    style = AppTypography.body().copy(
                        color = AppColors2.primaryText(),
                    )
                )
                // The last cell shows the computed line total on a single line.
                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = value,
                    style = AppTypography.body().copy(
                        color = AppColors2.primaryText(),
                    ),
                    maxLines = 1
                )
            }
        }, onDismissRequest = {
            viewModel.isPaymentPending.value = false
        })
    }
}

/**
 * 取消订单详情弹窗
 */
@Composable
fun CheckCancelOrderDetailDialog(
    isShow: MutableState<Boolean>, viewModel: OrderDetailViewModel

) {
    // Shows a two-row table while isShow is true. The labels are table or meal number, amount and
    // ordered-by, and the values are read straight from the view model. Dismissing clears
    // viewModel.isBillRequested rather than isShow.
    if (isShow.value.isTrue()) {
        // The header strip matches the layout of the item detail dialog: a 42dp card-colored band
        // with three equal-weight labels.
        PermissionPinCodeDetailDialog(content = {
            Row(
                modifier = Modifier
                    .background(
                        color = AppColors2.cardBackground(),
                        shape = RoundedCornerShape(4.dp)
                    )
                    .height(42.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {

                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = stringResource(R.string.table_meal_number),
                    style = AppTypography.body().copy(
                        color = AppColors2.primaryText(),
                    )
                )


                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = stringResource(CheckoutR.string.permission_amount),
                    style = AppTypography.body().copy(
                        color = AppColors2.primaryText(),
                    )
                )

                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = stringResource(CheckoutR.string.primission_order_by),
                    style = AppTypography.body().copy(
                        color = AppColors2.primaryText(),
                    )
                )

            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // The meal number (pick-up code) is appended in parentheses only when it is
                // non-empty. For example, table "12" with meal number "A05" becomes "12(A05)", and
                // without one the text is just "12".
                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = viewModel.tableNo.value + (if (viewModel.pickUpCodeState.value.isNotEmpty()) "(" + viewModel.pickUpCodeState.value + ")" else ""),
                    style = AppTypography.body().copy(
                        color = AppColors2.primaryText(),
                    ),
                )

                // If orderDetail, its fare or unpaid_total is null, 0 is formatted, so the cell
                // always shows a currency amount.
                val totalAmount =
                    PriceFormatter.formatWithCurrency(viewModel.orderDetail.value?.fare?.unpaid_total ?: 0)

                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = totalAmount,
                    style = AppTypography.body().copy(
                        color = AppColors2.primaryText(),
                    )
                )

                // If there is no order or no order_by value, the cell is empty rather than showing
                // null.
                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = viewModel.orderDetail.value?.order_by ?: "",
                    style = AppTypography.body().copy(
                        color = AppColors2.primaryText(),
                    )
                )
            }
        }, onDismissRequest = {
            viewModel.isBillRequested.value = false
        })
    }


}

/**
 * 确认部分退款弹窗
 */

@Composable
fun CheckPermissionDialog(
    isShow: MutableState<Boolean>,
    viewModel: OrderDetailViewModel
) {
    // The PIN confirmation for refunding part of an item. The card shows the quantity and total
    // being refunded and the chosen reason, while the PIN digits are collected in
    // viewModel.dishHistory.
    if (isShow.value.isTrue()) {
        // This second instance comes from the current ViewModelStoreOwner rather than the
        // parameter. The reason, the selected dish and the tap-to-close action use it, while the
        // quantity, the PIN and the refund call use the parameter. Both are meant to be the same
        // instance only when they come from the same owner.
        val orderViewModel = viewModel<OrderDetailViewModel>()
        // When refundReasonIndex is at or past the number of reasons, the typed reason
        // (refundOtherReason) is shown. Otherwise refundReasonIndex picks the reason's string
        // resource from cancelReasonResIds.
        val seats =
            if ((orderViewModel.refundReasonIndex.value)>=orderViewModel.cancelReasonResIds.size){orderViewModel.refundOtherReason.value} else {
                stringResource(orderViewModel.cancelReasonResIds[orderViewModel.refundReasonIndex.value])
            }

        // dishHistory holds the PIN entered so far. onAddPinCode appends to it, onClearLast
        // removes the last entry, and onCommit joins the entries without a separator into the PIN
        // string.
        PinCodeDialog(viewModel.dishHistory, {
            // The card has two rows: the product row with the refund amount on the right, and the
            // reason row below it.
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(
                        color = AppColors2.cardBackground(),
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = stringResource(R.string.permission_cancel_product),
                        style = AppTypography.body().copy(
                            color = AppColors2.secondaryText(),
                        )
                    )
                    // Same line total as in the item detail dialog. For example, a sale price of
                    // 800 and a quantity of 2 pass 1600 to formatWithCurrency. If either value is
                    // null, the amount part is empty.
                    val value =
                        if (orderViewModel.selectedDish.value?.fare?.item_sale_price != null && viewModel.pendingRefundQuantity != null) {
                            PriceFormatter.formatWithCurrency(
                                orderViewModel.selectedDish.value?.fare?.item_sale_price!!.toLong() * viewModel.pendingRefundQuantity!!.toLong()
                            )
                        } else {
                            ""
                        }
                    // The summary text is the quantity, the items label, " / " and the formatted
                    // total. For example, a quantity of 2 gives "2", the label, " / ", then the
                    // formatted 1600.
                    val desc = "${viewModel.pendingRefundQuantity}" + stringResource(R.string.permission_items) + " / " + value
                    val itemPrice =
                        desc

                    // Tapping the amount text closes the dialog without submitting, just as
                    // onDismiss does.
                    Text(
                        modifier = Modifier.clickableNoIndication {
                            // The flag is cleared and the PIN entries are emptied, so a reopened
                            // PIN dialog starts with no digits.
                            orderViewModel.barTabOrder.value = false
                            orderViewModel.clearDishHistory()
                        },
                        text = itemPrice,
                        style = AppTypography.body().copy(
                            color = AppColors2.accent(),
                        )
                    )


                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // The reason row has the label on the left and the resolved reason,
                    // right-aligned, on the right.
                    Text(
                        text = stringResource(CheckoutR.string.permission_reason),
                        style = AppTypography.body().copy(
                            color = AppColors2.secondaryText(),
                        )
                    )
                    Text(
                        textAlign = TextAlign.Right,
                        text = seats,
                        style = AppTypography.body().copy(
                            color = AppColors2.secondaryText(),
                        )
                    )
                }
            }
        }, onAddPinCode = {
            viewModel.addDishHistory(it)
        }, onCommit = {
            viewModel.pendingRefundQuantity?.let {
                // Nothing is submitted while pendingRefundQuantity is null. The count is narrowed to Int for
                // the call. The first callback closes this dialog and the second reloads the
                // order.
                viewModel.refundDish(
                    it.toInt(),
                    viewModel.dishHistory.joinToString(separator = ""),
                    { viewModel.barTabOrder.value = false },
                    { viewModel.reload() })
            }
        }, onClearLast = {
            viewModel.removeLastDish()
        }, onDismiss = {
            viewModel.clearDishHistory()
            viewModel.barTabOrder.value = false
        })


    }
}

/**
 * 取消订单确认弹窗
 */
@Composable
fun CheckCancelPermissionDialog(
    isShow: MutableState<Boolean>,
    viewModel: OrderDetailViewModel
) {

    // The PIN confirmation for cancelling the whole order. It uses only the parameter view model.
    // Commit calls cancelOrder with cancelReasonKey, cancelReasonText and the joined PIN. The
    // first callback returns to the shop and the second reloads, and commit itself does not clear
    // isSubmitting.
    if (isShow.value.isTrue()) {
        // This dialog shares dishHistory with the refund PIN dialog. Both clear it on dismiss and
        // on the amount tap, so digits do not carry over from one to the other.
        PinCodeDialog(viewModel.dishHistory, {
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(
                        color = AppColors2.cardBackground(),
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = stringResource(CheckoutR.string.primission_cancel_order),
                        style = AppTypography.body().copy(
                            color = AppColors2.secondaryText(),
                        )
                    )

                    // The cancellation amount is the unpaid total, or 0 when the order or its fare
                    // data is missing.
                    val orderPrice =
                        PriceFormatter.formatWithCurrency(viewModel.orderDetail.value?.fare?.unpaid_total ?: 0)
                    // Tapping the amount closes the dialog and clears the entered PIN without
                    // cancelling anything.
                    Text(
                        modifier = Modifier.clickableNoIndication {
                            viewModel.isSubmitting.value = false
                            // The PIN is cleared after isSubmitting is set to false, so the next
                            // opening starts empty.
                            viewModel.clearDishHistory()
                        },
                        text = orderPrice,
                        style = AppTypography.body().copy(
                            color = AppColors2.accent(),
                        )
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // The reason row pairs the reason label with the text already chosen before
                    // this dialog opened.
                    Text(
                        text = stringResource(CheckoutR.string.permission_reason),
                        style = AppTypography.body().copy(
                            color = AppColors2.secondaryText(),
                        )
                    )
                    // cancelReasonText is shown here and sent on commit together with
                    // cancelReasonKey.
                    Text(
                        text = viewModel.cancelReasonText,
                        style = AppTypography.body().copy(
                            color = AppColors2.secondaryText(),
                        )
                    )
                }
            }
        }, onAddPinCode = {
            viewModel.addDishHistory(it)
        }, onCommit = {

            viewModel.cancelOrder(
                viewModel.cancelReasonKey,
                viewModel.cancelReasonText,
                viewModel.dishHistory.joinToString(separator = ""),
                { viewModel.backToShop() },
                { viewModel.reload() })


        }, onClearLast = {
            viewModel.removeLastDish()
        }, onDismiss = {
            viewModel.clearDishHistory()
            viewModel.isSubmitting.value = false
        })
    }
}
