/*
 * Renders the order-detail cart panel and a dish-edit sheet that opens beside it, both driven by
 * the state held in OrderDetailViewModel. OrderDetailShopCartView is the 400dp right-hand panel: a
 * top bar, a clear-cart link, status tabs, a body chosen by orderStatusState and a set of dialogs
 * gated by flags. OrderTypeTabView writes the status strings "to_confirm", "ordering" or "to_pay"
 * into orderStatusState and then calls loadOrder, and the Scaffold body switches on that same
 * string. OrderDetailReturnView reads dialogShown and selectedDish and shows a sheet for editing
 * an open price or a weight, or for cancelling the dish.
 */
package milaNix

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.google.accompanist.flowlayout.FlowRow
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v2.ext.isSeatSplitCheckout
import com.fensaren.data.order.model.detail_v2.quantityString
import com.fensaren.module_common.ui.view.dialog.SelectAccountDialog
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import com.fensaren.module_order.orderDetail.ui.view.OrderedContentView
import com.fensaren.module_order.orderDetail.ui.view.OrderingContentView
import com.fensaren.module_order.orderDetail.ui.view.ToConfirmContentView
import ext.orFalse
import app.ext.clickableNoIndication
import app.order.view2.NewDishAttrOpenPriceInputView
import app.order.view2.ReturnTagItem
import app.order.view2.WeightTextField
import printer.dialog.PrintOptionsDialog
import printer.dialog.PrintSelectDishDialog
import order.dialog.EditRemarkDialog
import app.settings.ShopSettingsState
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import order.ShopCartTopBarView
import ui.common.NewCommonDialog
import ui.common.CommonDivider
import ui.SecondaryButton
import ui.PrimaryButton
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil
import app.common.util.UserPermissionUtil

/**
 * Emits nothing unless dialogShown is true, a dish is selected and the status is "to_pay". Tapping
 * the dimmed backdrop only sets dialogShown to false, so the selected dish is kept. The close icon
 * also clears selectedDish and passes an empty string to updateReturnInput.
 */
@Composable
fun OrderDetailReturnView(modifier: Modifier, orderDetailViewModel: OrderDetailViewModel) {
    if (orderDetailViewModel.dialogShown.value &&
        orderDetailViewModel.selectedDish.value != null &&
        orderDetailViewModel.orderStatusState.value == "to_pay"
    ) {
        val showCancelProduct = remember { mutableStateOf(true) }
        // This runs once each time the panel enters composition. Until it finishes, the cancel
        // button shows, even for a restricted account.
        LaunchedEffect(Unit) {
            // Hide the cancel button when the account is restricted from cancelling products
            if (UserPermissionUtil.checkNoPermission("cancel_product")) {
                showCancelProduct.value = false
            }
        }
        // The !! relies on the null check of selectedDish in the condition above, which reads the
        // same state during the same composition.
        val item = orderDetailViewModel.selectedDish.value!!
        val focusManager = LocalFocusManager.current
        // weightState exists only for weighed dishes. Every later use of weightState!! sits behind
        // an is_weight_dishes check, and the unchanged-check uses ?. instead. Keying remember on
        // item resets the text whenever a different dish object is selected.
        val weightState = if (item.is_weight_dishes.orFalse()) {
            remember(item) { mutableStateOf(item.weight.toString()) }
        } else {
            null
        }
        // The end padding of 400dp matches the width of OrderDetailShopCartView's Scaffold, so the
        // backdrop covers everything except the cart panel. zIndex 1 draws it above the siblings
        // in the same parent.
        Box(
            modifier = modifier
                .fillMaxSize()
                .padding(end = 400.dp)
                .background(AppColors.mask)
                .zIndex(1f)
                .clickableNoIndication {
                    orderDetailViewModel.dialogShown.value = false
                }
        ) {
            // The sheet is pinned to the right edge of the backdrop, next to the cart panel. Its
            // own click handler takes taps inside it, so they do not reach the backdrop's dismiss
            // handler. It also clears focus from the price and weight fields. SpaceBetween keeps
            // the action buttons at the bottom.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(366.dp)
                    .background(Color.White)
                    .padding(horizontal = 24.dp)
                    .align(Alignment.CenterEnd)
                    .clickableNoIndication {
                        focusManager.clearFocus()
                    },
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Column {
                    Spacer(Modifier.height(16.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_return_dishes_close),
                            contentDescription = null,
                            modifier = Modifier
                                .size(16.dp)
                                .clickableNoIndication {
                                    orderDetailViewModel.dialogShown.value = false
                                    orderDetailViewModel.selectedDish.value = null
                                    orderDetailViewModel.updateReturnInput("")
                                }
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = item.spuName,
                        style = AppTypography.title
                    )
                    Spacer(Modifier.height(24.dp))
                    // The quantity is shown with an X prefix, for example a quantity of 2 reads
                    // "X2".
                    Text(
                        text = "X" + item.quantity,
                        style = AppTypography.quantity.copy(color = AppColors.basic575757)
                    )
                    Spacer(Modifier.height(40.dp))
                    // Shows one tag for the spec name when it is present, one for each selected
                    // option value and one for each needing value. A needing tag also carries
                    // quantity times sale_price, for example 2 × 150 gives 300.
                    FlowRow(
                        mainAxisSpacing = 12.dp,
                        crossAxisSpacing = 12.dp
                    ) {
                        if (!item.spec.name.isNullOrEmpty()) {
                            ReturnTagItem(item.spec.name)
                        }
                        item.extraOptions?.forEach { options ->
                            options.values.forEach { value ->
                                ReturnTagItem(value.name)
                            }
                        }
                        item.extraNeedings?.forEach { needing ->
                            needing.values.forEach { value ->
                                ReturnTagItem(
                                    value.name + value.quantityString,
                                    value.quantity * value.sale_price
                                )
                            }
                        }
                    }
                    // Keyed on the fare's sale price, so the calculator is seeded when the sheet
                    // first shows and reseeded whenever that price changes, including after Save
                    // writes a new price. A missing fare seeds 0. Only open-price dishes are
                    // seeded.
                    LaunchedEffect(item.fare?.sale_price) {
                        if (item.is_open_price) {
                            orderDetailViewModel.updateCalculator(item.fare?.sale_price ?: 0L)
                        }
                    }
                    if (item.is_open_price) {
                        NewDishAttrOpenPriceInputView(
                            Modifier.padding(top = 40.dp),
                            width = 147.dp,
                            height = 40.dp,
                            shape = AppShapes.inputShape,
                            titleStyle = AppTypography.priceLabel.copy(color = AppColors.basic575757),
                            valueStyle = AppTypography.priceInput.copy(color = AppColors.placeholderText),
                            viewModel = orderDetailViewModel
                        )
                    }
                    // The field starts from the dish's weight, or 0.0 when none is set. Each edit
                    // lands in weightState, which decides whether Save is enabled and which weight
                    // is saved.
                    if (item.is_weight_dishes.orFalse()) {
                        WeightTextField(
                            Modifier.padding(top = 40.dp),
                            (item.weight ?: 0.0).toString(),
                            item.weight_unit ?: ""
                        ) { weight ->
                            weightState!!.value = weight
                        }
                    }
                }
                // The bottom column is composed only when at least one button could appear: Save
                // for open-price or weighed dishes, and Cancel when the account may cancel.
                if (showCancelProduct.value || item.is_open_price || item.is_weight_dishes.orFalse()) {
                    Column(
                        modifier = Modifier.padding(vertical = 16.dp),
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        if (item.is_open_price || item.is_weight_dishes.orFalse()) {
                            // For a weighed dish, Save is enabled only when the text parses to a
                            // positive number. For example "0.5" enables it, while "", "abc" or
                            // "0" disable it. Open-price dishes are always enabled.
                            val enabled = if (item.is_weight_dishes.orFalse()) {
                                (weightState!!.value.toDoubleOrNull() ?: 0.0) > 0.0
                            } else {
                                true
                            }
                            PrimaryButton(
                                Modifier.fillMaxWidth(),
                                text = stringResource(R.string.common_save),
                                enabled = enabled,
                                onClick = {
                                    if (!orderDetailViewModel.orderDetail.value.barTabPreAuthPaying()) {
                                        // This branch is reached only when the order isn't a bar
                                        // tab in pre-auth payment; otherwise a toast is shown
                                        // instead. The enabled check repeats the button's own
                                        // state.
                                        if (enabled) {
                                            // The price comes from the calculator text. If that
                                            // text does not parse as a Long (for example an empty
                                            // string), it falls back to the current fare price. A
                                            // weight-only edit therefore keeps the old price:
                                            // "1200" gives 1200, "" gives the existing sale_price.
                                            var price = orderDetailViewModel.calculator.value.calculatorOutputModel.value
                                                .calculatorValue.value.toLongOrNull()
                                            if (price == null) {
                                                price = item.fare?.sale_price
                                            }
                                            // Nothing changed, keep the dish as it is
                                            if (item.fare?.sale_price == price &&
                                                weightState?.value == item.weight?.toString()
                                            ) {
                                                return@PrimaryButton
                                            }
                                            // The new price is written straight into the selected
                                            // dish's fare before the view model is called. With no
                                            // fare, the safe call skips the assignment.
                                            item.fare?.sale_price = price ?: 0L
                                            val openPrice = if (item.is_open_price) item.fare?.sale_price else null
                                            val weight = if (item.is_weight_dishes.orFalse()) {
                                                weightState!!.value.toDouble()
                                            } else {
                                                null
                                            }
                                            orderDetailViewModel.updateDishPrice(item.id, openPrice, weight)
                                        }
                                    } else {
                                        ToastUtil.showPlainRes(R.string.bar_tab_can_not_operation)
                                    }
                                }
                            )
                        }
                        if (showCancelProduct.value &&
                            !orderDetailViewModel.orderDetail.value.isSeatSplitCheckout()
                        ) {
                            // Cancel is hidden for seat-split checkouts. Its top gap is 0 when it
                            // is the only button and 12dp when it sits under Save.
                            SecondaryButton(
                                Modifier
                                    .padding(
                                        top = (if (!item.is_open_price && !item.is_weight_dishes.orFalse()) 0 else 12).dp
                                    )
                                    .fillMaxWidth(),
                                text = stringResource(R.string.order_cancel_product),
                                onClick = {
                                    if (!orderDetailViewModel.orderDetail.value.barTabPreAuthPaying()) {
                                        // The sheet is hidden before the refund dialog flag is
                                        // raised. selectedDish is left set.
                                        orderDetailViewModel.dialogShown.value = false
                                        orderDetailViewModel.openRefundDialog.value = true
                                    } else {
                                        ToastUtil.showPlainRes(R.string.bar_tab_can_not_operation)
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * A fixed 400dp panel. The top bar stacks the cart header, the clear-cart link, the status tabs
 * and a divider. The body picks a content view from orderStatusState and shows nothing for any
 * other status. Dialogs are composed after the Scaffold, each behind its own flag. The three local
 * flags are remembered here, so they reset when the panel leaves composition.
 */
@Composable
fun OrderDetailShopCartView(orderDetailViewModel: OrderDetailViewModel) {
    val showPrintDialog = remember { mutableStateOf(false) }
    val showPrintSelectDialog = remember { mutableStateOf(false) }
    val showClearCartDialog = remember { mutableStateOf(false) }
    Scaffold(
        modifier = Modifier
            .width(400.dp)
            .fillMaxHeight()
            .background(AppColors2.panelBackground),
        topBar = {
            Column {
                // The table is shown only for table orders and is highlighted when the order is
                // urged. Both read false when the detail or its flag is null. The store-pick-more
                // action opens the print options.
                ShopCartTopBarView(
                    orderType = orderDetailViewModel.orderTypeState.value,
                    customerInfoViewState = orderDetailViewModel.customerStateHolder,
                    peopleNumber = orderDetailViewModel.peopleCount().value,
                    tableNumber = orderDetailViewModel.tableNo.value,
                    subtitle = orderDetailViewModel.orderDetail.value?.pickUpCode,
                    showDetail = true,
                    isHighlighted = orderDetailViewModel.orderDetail.value?.flag?.is_urge.orFalse(),
                    needShowTable = orderDetailViewModel.orderDetail.value?.flag?.is_table_order.orFalse(),
                    isConfirmed = true,
                    // A bar tab's name is changed from its order type (the rename dialog).
                    onDineInClick = if (orderDetailViewModel.orderDetail.value.isBarTabOrder()) ShowPreAuthSwipeAction(orderDetailViewModel) else null,
                    onStorePickMoreClick = { showPrintDialog.value = true },
                )
                Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), horizontalArrangement = Arrangement.End) {
                    Text(
                        text = stringResource(R.string.order_clear_shopCart),
                        style = AppTypography.tab.copy(color = AppColors.primary),
                        modifier = Modifier.clickableNoIndication {
                            showClearCartDialog.value = true
                        }
                    )
                }
                OrderTypeTabView(orderDetailViewModel)
                CommonDivider(Modifier.fillMaxWidth(), AppColors2.divider)
            }
        },
        bottomBar = {
            OrderDetailBottomBar(orderDetailViewModel)
        }
    ) { paddingValues ->
        when (orderDetailViewModel.orderStatusState.value) {
            "to_confirm" -> ToConfirmContentView(paddingValues, orderDetailViewModel)
            "to_pay" -> OrderedContentView(paddingValues, orderDetailViewModel)
            "ordering" -> OrderingContentView(paddingValues, orderDetailViewModel)
            else -> {}
        }
    }
    // The dialog's visibility follows getRemarkState(). On confirm the remark is trimmed, so "  no
    // ice " becomes "no ice". The flag is then cleared and the order is reloaded.
    EditRemarkDialog(
        orderDetailViewModel.getRemarkState(),
        orderDetailViewModel.orderRemark().value
    ) {
        orderDetailViewModel.orderRemark().value = it.trim()
        orderDetailViewModel.getRemarkState().value = false
        orderDetailViewModel.loadOrder()
    }
    // Printing happens in two steps. The options dialog either prints the order right away or
    // opens the dish picker. The picker lists getDistinctDishes(false), closes itself first and
    // then prints the chosen dishes.
    if (showPrintDialog.value) {
        PrintOptionsDialog(
            onOrder = { orderDetailViewModel.printOrder(false) },
            onPreparation = { showPrintSelectDialog.value = true },
            onDismiss = { showPrintDialog.value = false }
        )
    }
    if (showPrintSelectDialog.value) {
        PrintSelectDishDialog(
            orderDetailViewModel.getDistinctDishes(false),
            {
                showPrintSelectDialog.value = false
                orderDetailViewModel.printDishes(it)
            },
            { showPrintSelectDialog.value = false }
        )
    }
    // The dialog receives the view model's own flag as its visibility state, not a dismiss
    // callback. The chosen staff member's user_id goes to assignStaff.
    if (orderDetailViewModel.showSelectAccountDialog.value) {
        SelectAccountDialog(
            orderDetailViewModel.showSelectAccountDialog,
            orderDetailViewModel.shiftStaffList
        ) {
            orderDetailViewModel.assignStaff(it.user_id)
        }
    }
    // The strings are resolved inside the if because stringResource must be called during
    // composition. Only confirm clears the cart; cancel and outside dismissal just hide the
    // dialog.
    if (showClearCartDialog.value) {
        val title = stringResource(R.string.order_clear_shopCart)
        val cancelText = stringResource(R.string.common_cancel)
        val confirmText = stringResource(R.string.common_confirm)
        NewCommonDialog(
            visible = showClearCartDialog.value,
            title = title,
            confirmText = confirmText,
            cancelText = cancelText,
            onConfirm = {
                orderDetailViewModel.clearCart()
                showClearCartDialog.value = false
            },
            onCancel = { showClearCartDialog.value = false },
            onDismissRequest = { showClearCartDialog.value = false }
        )
    }
}

/**
 * Fills the weighted slot it is given. A selected tab gets primary-colour text and a 4dp bar along
 * its bottom. The badge is attached by comparing the tab text with the to-confirm string, so only
 * the tab carrying that label shows the count of new sub orders.
 */
@Composable
fun OrderDetailTypeIndicatorTab(
    modifier: Modifier = Modifier,
    text: String,
    selected: Boolean = false,
    viewModel: OrderDetailViewModel,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .clickableNoIndication { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            style = AppTypography.tab.copy(color = if (selected) AppColors.primary else AppColors.basic575757)
        )
        if (selected) {
            Divider(
                Modifier.align(Alignment.BottomCenter),
                AppColors.primary,
                4.dp
            )
        }
        // The size!! below relies on this null check of newSubOrders. With 3 new sub orders, the
        // badge reads "3".
        if (viewModel.orderDetail.value?.newSubOrders != null) {
            // Badge with the number of new sub orders on the "to confirm" tab
            if (viewModel.orderDetail.value?.newSubOrders?.size!! > 0 &&
                text == StringResourceUtils.getString(R.string.order_status_toConfirm)
            ) {
                Box(
                    modifier = Modifier
                        .padding(top = 4.dp, end = 4.dp)
                        .height(20.dp)
                        .widthIn(min = 20.dp)
                        .clip(CircleShape)
                        .background(AppColors2.badge)
                        .align(Alignment.TopEnd),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = viewModel.orderDetail.value?.newSubOrders?.size.toString(),
                        textAlign = TextAlign.Center,
                        style = AppTypography.badge.copy(color = Color.White)
                    )
                }
            }
        }
    }
}

/**
 * Shows two or three equal-width tabs. The to-confirm tab appears only for orders that aren't bar
 * tabs and have at least one new sub order, so a bar tab shows two tabs at half width each. Each
 * tab writes its status string first and then calls loadOrder.
 */
@Composable
private fun OrderTypeTabView(orderDetailViewModel: OrderDetailViewModel) {
    Row(modifier = Modifier.height(48.dp)) {
        if (!orderDetailViewModel.orderDetail.value.isBarTabOrder()) {
            // orFalse treats a missing detail or a missing list as having no new sub orders, so
            // the tab is left out.
            if (orderDetailViewModel.orderDetail.value?.newSubOrders?.isNotEmpty().orFalse()) {
                OrderDetailTypeIndicatorTab(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.order_status_toConfirm),
                    selected = orderDetailViewModel.orderStatusState.value == "to_confirm",
                    viewModel = orderDetailViewModel
                ) {
                    orderDetailViewModel.orderStatusState.value = "to_confirm"
                    orderDetailViewModel.loadOrder()
                }
            }
        }
        OrderDetailTypeIndicatorTab(
            modifier = Modifier.weight(1f),
            text = stringResource(R.string.order_status_ordering),
            selected = orderDetailViewModel.orderStatusState.value == "ordering",
            viewModel = orderDetailViewModel
        ) {
            orderDetailViewModel.orderStatusState.value = "ordering"
            orderDetailViewModel.loadOrder()
        }
        OrderDetailTypeIndicatorTab(
            modifier = Modifier.weight(1f),
            text = stringResource(R.string.order_status_ordered),
            selected = orderDetailViewModel.orderStatusState.value == "to_pay",
            viewModel = orderDetailViewModel
        ) {
            orderDetailViewModel.orderStatusState.value = "to_pay"
            orderDetailViewModel.loadOrder()
        }
    }
}
