/*
 * Draws the full-screen split-bill overlay in Jetpack Compose: a title bar of split actions sits
 * above a horizontally scrolling row of bill columns, and each column lists its dishes and fees.
 * SplitBillDialogView shows nothing until the dialog-visible flag is set.
 * SplitBillDialogContentView lays out one SplitBillView per entry of billOrders, plus an
 * add-to-new-bill item, and each SplitBillView draws its dishes through SplitBillDishItemView.
 * Every composable gets BillViewModel through viewModel(), so within one ViewModelStoreOwner they
 * share one instance, and all selection, move and split state lives there. Taps only call view
 * model methods or set its flags, and the view reads the resulting state back when it recomposes.
 */
package com.fensaren.module_checkout.ui.view.dialog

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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.checkout.model.decimalPart
import com.fensaren.data.checkout.model.integerPart
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.order.model.detail_v2.ext.getSelectExtraOptionsShowText
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.model.calcTotalSpecialDiscount
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel

import util.BooleanUtils
import app.ext.clickableNoIndication
import app.ext.dashedBorder
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.PriceRow
import app.common.util.PriceFormatter
import app.common.util.ToastUtil

/**
 * Draws one 320dp-wide bill column: a header with the bill's number, a scrolling dish list, an
 * optional fee panel and, while dishes are being moved, a drop-target overlay. The index parameter
 * is the column's position in billOrders and is used only to check whether this column is the
 * current bill.
 */
@Composable
fun SplitBillView(
    index: Int,
    billOrder: BillOrderModel,
) {
    // Resolved through viewModel(), so this is the same BillViewModel that the title bar and the
    // other columns use, and a selection toggled here is seen by all of them.
    val viewModel: BillViewModel = viewModel()
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(
                320.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The 52dp header uses the same header background colour that is drawn behind the fee
        // panel further down.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(
                    52.dp
                )
                .background(
                    color = AppColors.billHeaderBackground()
                )
                .padding(
                    16.dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The title is built from billOrder.billIndex rather than from the column's position,
            // so the number shown can differ from where the column sits in the row.
            Text(
                text = ("Bill " + billOrder.billIndex),
                color = Color.White,
                style = AppTypography.header()
            )
        }
        // The Box lets the drop-target overlay be drawn over the bill body, because later children
        // of a Box are stacked on top of earlier ones.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
        ) {
            // SpaceBetween, together with the weighted dish list, keeps the fee panel pinned to
            // the bottom of the column.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(
                        color = AppColors.billBodyBackground()
                    ),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                // The weight makes the dish list take whatever height is left after the fee panel
                // is measured, so the panel keeps its own height of up to 200dp and the dishes
                // scroll in the rest.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .weight(1f)
                        .background(
                            color = AppColors.billBodyBackground()
                        )
                ) {
                    // Grouped or flat layout is chosen from the view model on each composition, so
                    // the list is rebuilt in the other layout when that setting flips.
                    if (viewModel.isGroupedBySeat()) {
                        // Dishes with no seat number all get the key "", so they form one group
                        // instead of being dropped.
                        val grouped = billOrder.dishList.groupBy { it.dishesItem.seat_number ?: "" }
                        // The keys are Strings compared in plain string order, so the unseated ""
                        // group comes first and seats sort by character rather than by number:
                        // seats 1, 2 and 10 come out as "1", "10", "2".
                        val sortedGrouped = grouped.toSortedMap(compareBy<String> { it })
                        // No header item is emitted for a group; every dish row is drawn with
                        // showSeatNumber set to true, so the seat label repeats above each dish.
                        // Inside items, the lambda's index is the position within that group's
                        // list and shadows the column's index parameter.
                        sortedGrouped.forEach { (key, list) ->
                            items(list.size) { index ->
                                SplitBillDishItemView(
                                    true,
                                    list[index]
                                ) {
                                    // The dish model itself is handed to the view model, which
                                    // decides what to flip; the same callback also fires when the
                                    // dish's extra-options text is tapped.
                                    viewModel.toggleDishSelected(list[index])
                                }
                            }

                        }
                    } else {
                        // Flat mode keeps the dishes in dishList order and hides the seat label.
                        items(billOrder.dishList.size) { index ->
                            SplitBillDishItemView(
                                false,
                                billOrder.dishList[index]
                            ) {
                                viewModel.toggleDishSelected(billOrder.dishList[index])
                            }
                        }
                    }
                }
                // 展示打包费和固定金额附加费用
                var displayPackageFeeList = false
                var displayFixAmountList = false
                // Each flag turns true only when its list is non-null and has at least one entry,
                // so a null list and an empty list both leave the fee panel hidden.
                billOrder.splitBillPackageFeeList?.let {
                    if (it.isNotEmpty()) displayPackageFeeList = true
                }
                billOrder.splitBillUnpaidFixAmountAdditionalCostList?.let {
                    if (it.isNotEmpty()) displayFixAmountList = true
                }
                // The fee panel is capped at 200dp and scrolls by itself when there are more rows
                // than fit. Packing fees are listed first, then fixed-amount costs.
                if (displayPackageFeeList || displayFixAmountList) {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(
                                max = 200.dp
                            )
                            .background(
                                color = AppColors.billHeaderBackground()
                            )
                            .padding(
                                horizontal = 16.dp,
                                vertical = 10.dp
                            ),
                        verticalArrangement = Arrangement.spacedBy(
                            12.dp
                        )
                    ) {
                        // All packing-fee rows share one localized title and differ only in
                        // amount; the remaining positional arguments are passed to PriceRow as
                        // they are.
                        billOrder.splitBillPackageFeeList?.let {
                            items(it.size) { index ->
                                PriceRow(
                                    modifier = Modifier.fillMaxWidth(),
                                    title = stringResource(R.string.common_packing_fee),
                                    textColor = AppColors.secondaryText(),
                                    amount = it[index].packageFee.value,
                                    operator = "",
                                    false,
                                    null
                                )
                            }
                        }
                        // Fixed-amount cost rows take both their title and their amount from each
                        // entry's state values.
                        billOrder.splitBillUnpaidFixAmountAdditionalCostList?.let {
                            items(it.size) { index ->
                                PriceRow(
                                    modifier = Modifier.fillMaxWidth(),
                                    title = it[index].name.value,
                                    textColor = AppColors.secondaryText(),
                                    amount = it[index].amount.value,
                                    operator = "",
                                    false,
                                    null
                                )
                            }
                        }
                    }
                }
            }

            // The overlay appears only while dishes are being moved, and only on columns other
            // than the current bill, so the current bill's column gets none. It fills the column's
            // full height and, drawn last in the Box, covers the dish list and receives the taps.
            if (viewModel.isMovingDishes() && !viewModel.isCurrentBill(index)) {
                Box(
                    modifier = Modifier
                        .width(
                            320.dp
                        )
                        .fillMaxHeight()
                        .dashedBorder(
                            AppColors2.primary(),
                            2.dp,
                            6.dp,
                            6.dp
                        )
                        .background(
                            color = AppColors2.dropTargetBackground()
                        )
                        .clickableNoIndication() {
                            // Only the destination bill is passed; which dishes move comes from
                            // the view model's own state, not from this column.
                            viewModel.moveDishesTo(billOrder)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Image(
                            painter = painterResource(
                                id = com.fensaren.module_checkout.R.drawable.ic_common_symbol_increase
                            ),
                            contentDescription = null,
                            modifier = Modifier
                                .size(
                                    24.dp
                                )
                        )
                        Spacer(
                            modifier = Modifier
                                .width(
                                    8.dp
                                )
                        )
                        Text(
                            text = stringResource(id = R.string.bill_add_to_here),
                            color = AppColors2.primary(),
                            style = AppTypography.body()
                        )
                    }
                }
            }
        }
    }
}


/**
 * Draws one dish row: an optional seat label, a checkbox that mirrors item.isSelect, the name with
 * a weight prefix, the extra options, an optional special-discount row and a quantity badge, then
 * a divider. Tapping the row or the extra-options text calls onClick. Outside bar-tab pre-auth
 * mode, the discount row has its own handler that opens the special-discount view.
 */
@Composable
fun SplitBillDishItemView(showSeatNumber: Boolean, item: UnpaidDishesModel, onClick: () -> Unit) {
    // Each row looks up the shared view models itself instead of receiving them as parameters.
    val billViewModel: BillViewModel = viewModel()
    // Used here only to open the special-discount view for this one dish.
    val specialDiscountViewModel: SpecialDiscountViewModel = viewModel()
    val dishesItem = item.dishesItem
    // Inside this block, members such as orderDetail and currentBill() resolve against
    // billViewModel.
    with(billViewModel) {
        // The line limit applies only to the extra-options text and starts at two lines. It is
        // kept with remember per row, so it survives recomposition but resets when the row leaves
        // the lazy list and is composed again.
        var maxLines by remember { mutableStateOf(2) }

        // In bar-tab pre-auth paying mode, the discount is looked up in the bar tab's checkout
        // info by matching both the dish id and the subOrderId; a missing link in that chain, or
        // no match, gives null. Otherwise the item's own state value is used. A null result hides
        // the discount row below.
        val specialDiscount = if (billViewModel.orderDetail.barTabPreAuthPaying()) {
            billViewModel.orderDetail?.bar_tab_info?.checkout_info?.dishes_item_list?.find { it.id == dishesItem.id && it.subOrderId == item.subOrderId }?.special_discount
        } else {
            item.special_discount.value
        }

        Column(
            modifier = Modifier
                .padding(
                    start = 16.dp,
                    end = 16.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The seat line appears only in grouped mode; a dish without a seat number shows the
            // label followed by an empty value.
            if (showSeatNumber) {
                Spacer(
                    modifier = Modifier.height(
                        16.dp
                    )
                )

                Text(
                    text = "${stringResource(id = R.string.seat_order_seat)} ${item.dishesItem.seat_number ?: ""}",
                    style = AppTypography.caption().copy(color = AppColors.secondaryText())
                )
            }
            // 菜品明细
            Row(
                modifier = Modifier
                    .padding(
                        top = 10.dp
                    )
                    .fillMaxWidth()
                    .clickableNoIndication() {
                        // The whole row, checkbox included, is the tap target for selection.
                        onClick()
                    },
                verticalAlignment = Alignment.Top
            ) {
                Row {
                    // The row reads the item's selection state, so the icon swaps between the
                    // filled check and the empty box whenever isSelect changes.
                    if (item.isSelect.value) {
                        Image(
                            painter = painterResource(
                                id = com.fensaren.module_checkout.R.drawable.ic_common_white_select
                            ),
                            contentDescription = null,
                            modifier = Modifier
                                .background(
                                    color = AppColors2.primary(),
                                    shape = RoundedCornerShape(4.dp)
                                )
                                .size(
                                    24.dp
                                ),
                            contentScale = ContentScale.FillBounds
                        )
                    } else {
                        Image(
                            painter = painterResource(
                                id = com.fensaren.module_checkout.R.drawable.ic_device_default_unchecked
                            ),
                            contentDescription = null,
                            modifier = Modifier
                                .background(
                                    color = Color.Transparent,
                                    shape = RoundedCornerShape(4.dp)
                                )
                                .size(
                                    24.dp
                                ),
                            contentScale = ContentScale.FillBounds
                        )
                    }
                }
                Column {
                    Row {
                        Row(
                            modifier = Modifier.weight(1f)
                        ) {
                            Column(
                                modifier = Modifier
                                    .padding(
                                        start = 10.dp,
                                        top = 4.dp,
                                        end = 12.dp
                                    )
                                    .weight(1f),
                                verticalArrangement = Arrangement.Center
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                                ) {
                                    // The name is always capped at two lines; the remembered
                                    // maxLines state does not apply here.
                                    Text(
                                        text = buildAnnotatedString {
                                            // A weighed dish gets its formatted weight and unit in
                                            // parentheses, followed by a space, before the name,
                                            // in the smaller label style. A null weight is
                                            // formatted as 0.0.
                                            if (BooleanUtils.isTrue(dishesItem.is_weight_dishes)) {
                                                withStyle(
                                                    style = SpanStyle(
                                                        color = AppColors2.textPrimary(),
                                                        fontSize = AppTypography.label().fontSize,
                                                        fontWeight = AppTypography.label().fontWeight
                                                    )
                                                ) {
                                                    append("(${
                                                        PriceFormatter.formatNumber(
                                                            dishesItem.weight ?: 0.0, PriceFormatter.groupingSize
                                                        )
                                                    }${dishesItem.weight_unit}) ")
                                                }
                                            }
                                            withStyle(
                                                style = SpanStyle(
                                                    color = AppColors2.textPrimary(),
                                                    fontSize = AppTypography.body().fontSize,
                                                    fontWeight = AppTypography.body().fontWeight
                                                )
                                            ) {
                                                append(
                                                    dishesItem.spuName
                                                )
                                            }
                                        },
                                        modifier = Modifier.weight(1f),
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 2
                                    )
                                }
                                // Options are rendered without prices, and the line is left out
                                // entirely when the text is empty.
                                val extraOptionsText = dishesItem.getSelectExtraOptionsShowText(isShowPrice = false)
                                if (extraOptionsText.isNotEmpty()) {
                                    Text(
                                        text = extraOptionsText,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clickableNoIndication() {
                                                // A tap switches between two lines and unlimited
                                                // lines, then also calls onClick, so expanding or
                                                // collapsing the options toggles the dish's
                                                // selection as well.
                                                if (maxLines == 2) {
                                                    maxLines = Integer.MAX_VALUE
                                                } else {
                                                    maxLines = 2
                                                }
                                                onClick()
                                            },
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = maxLines,
                                        style = AppTypography.small().copy(color = AppColors.secondaryText())
                                    )
                                }
                                // Both branches build the title from the discount's name; they
                                // differ in where the amount comes from and in whether the row has
                                // a tap handler.
                                if (specialDiscount != null) {
                                    // In bar-tab pre-auth mode, the stored discount amount is
                                    // shown as it is and the row has no tap handler.
                                    if (orderDetail.barTabPreAuthPaying()) {
                                        PriceRow(
                                            modifier = Modifier
                                                .padding(top = 8.dp)
                                                .fillMaxWidth(),
                                            title = stringResource(
                                                R.string.pay_discount_name, specialDiscount.name
                                            ),
                                            textColor = AppColors.secondaryText(),
                                            amount = specialDiscount.amount,
                                            operator = "-",
                                            onClick = null
                                        )
                                    } else {
                                        // Otherwise the amount is recomputed by running
                                        // calcTotalSpecialDiscount over a one-element list holding
                                        // only this dish. The call uses the current bill's
                                        // tax-inclusive flag, where null counts as false through
                                        // == true, and whether card price is selected. Tapping
                                        // opens the special-discount view for just this dish.
                                        PriceRow(
                                            modifier = Modifier
                                                .padding(top = 8.dp)
                                                .fillMaxWidth(),
                                            title = stringResource(
                                                R.string.pay_discount_name, specialDiscount.name
                                            ),
                                            textColor = AppColors.secondaryText(),
                                            amount = listOf(item).calcTotalSpecialDiscount(currentBill().isDishesInclusiveTax == true, isCardPriceSelected()),
                                            operator = "-",
                                        ) {
                                            specialDiscountViewModel.showSpecialDiscount(
                                                listOf(item)
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        // A 12dp gap separates the text column from the quantity badge.
                        Spacer(
                            modifier = Modifier.width(8.dp + 4.dp)
                        )

                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(
                                modifier = Modifier
                                    .width(
                                        40.dp
                                    )
                                    .height(
                                        24.dp
                                    )
                                    .clip(
                                        AppShapes.badgeShape()
                                    )
                                    .background(
                                        color = AppColors2.buttonBackground()
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                // The badge shows quantity when there is no share quantity. For a
                                // share quantity, it shows just the integer part when
                                // decimalPart() reports a zero numerator. Otherwise it prints the
                                // stored numerator and denominator directly, so a share of 1 over
                                // 3 reads "1/3". A null decimal part also falls through to the
                                // fraction form.
                                Text(
                                    text = if (dishesItem.share_quantity == null) {
                                        dishesItem.quantity.toString()
                                    } else {
                                        dishesItem.share_quantity?.run {
                                            if (this.decimalPart()?.numerator == 0) {
                                                this.integerPart().toString()
                                            } else {
                                                "${this.numerator}/${this.denominator}"
                                            }
                                        } ?: ""
                                    },
                                    color = AppColors2.textPrimary(),
                                    style = AppTypography.body()
                                )
                            }
                        }
                    }
                    Spacer(
                        modifier = Modifier.height(
                            10.dp
                        )
                    )
                    // The 10dp start inset matches the text column's start padding, so the divider
                    // begins under the dish name rather than under the checkbox.
                    CommonDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = 10.dp
                            ),
                        color = AppColors.divider()
                    )
                }
            }
        }
    }
}

/**
 * Renders nothing unless the view model's split-bill dialog flag is set. When it is set, it covers
 * the whole screen with the title bar stacked above the bill columns.
 */
@Composable
fun SplitBillDialogView() {
    val billViewModel = viewModel<BillViewModel>()
    if (billViewModel.isSplitBillDialogVisible()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    color = AppColors.dialogBackground()
                )
                // 拦截点击，避免穿透到下层
                .clickableNoIndication() {

                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title bar comes first at a fixed 60dp, and the content then fills the remaining
            // height.
            SplitBillDialogTitleView()
            SplitBillDialogContentView()
        }
    }
}

/**
 * Lays the bills out side by side in a horizontally scrolling row. Each column is a fixed 320dp
 * wide, so the row scrolls once the columns are wider than the screen.
 */
@Composable
fun SplitBillDialogContentView() {
    val billViewModel: BillViewModel = viewModel()

    // Remembered so the horizontal scroll position is kept across recompositions, for example
    // while the bills' contents change.
    val orderListState = rememberLazyListState()
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                20.dp
            )
            .background(
                color = AppColors.contentBackground()
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        LazyRow(
            state = orderListState,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalAlignment = Alignment.Top
        ) {
            // Each column receives its position in billOrders, which SplitBillView compares with
            // the current bill to decide whether to offer itself as a move target.
            val orderList = billViewModel.billOrders
            items(orderList.size) { index ->
                SplitBillView(index, orderList[index])
            }
            // The add-to-new-bill item is always appended after the last bill, so it also appears
            // when billOrders is empty.
            item {
                renderAddToNewBillItem(billViewModel = billViewModel)
            }
        }
    }
}

/**
 * Draws the title bar: a back arrow and the title on the left, and on the right the
 * split-by-product, split-evenly and split-by-seat buttons, a reset button that exists only after
 * a split, and a done button. Back, split evenly and split by seat each check isBillSplit and
 * raise a confirmation when a split already exists.
 */
@Composable
fun SplitBillDialogTitleView() {
    val billViewModel: BillViewModel = viewModel()
    // Sets the spacing between the right-hand action buttons.
    val padding = 12.dp
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(
                height = 60.dp
            )
            .background(
                color = AppColors.titleBarBackground()
            )
            .padding(
                horizontal = 20.dp,
                vertical = 10.dp
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier
                .height(
                    height = 36.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(
                    id = com.fensaren.module_checkout.R.drawable.ic_common_arrow_back3_0
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(
                        36.dp
                    )
                    .clickableNoIndication() {
                        // With an existing split, the back arrow only raises the exit-confirmation
                        // flag and leaves the dialog open; without one, it closes the dialog
                        // directly.
                        if (billViewModel.isBillSplit()) {
                            billViewModel.setExitSplitBillDialogVisible(true)
                        } else {
                            billViewModel.setSplitBillDialogVisible(false)
                        }
                    }
            )
            Spacer(
                modifier = Modifier
                    .width(
                        10.dp
                    )
            )
            Text(
                text = stringResource(
                    id = R.string.bill_split_order
                ), color = Color.White, style = AppTypography.title()
            )
        }

        Row(
            modifier = Modifier
                .fillMaxHeight(),
            horizontalArrangement = Arrangement.spacedBy(
                padding
            ),
            verticalAlignment = Alignment.Top
        ) {
            Row(
                modifier = Modifier
                    .height(
                        height = 40.dp
                    )
                    .background(
                        color = AppColors2.buttonBackground(),
                        shape = AppShapes.buttonShape()
                    )
                    .padding(
                        horizontal = 16.dp
                    )
                    .clickableNoIndication() {
                        // Splitting by product needs at least one selected dish; otherwise the
                        // view model's checkout tips flag is set instead of opening the share
                        // dialog.
                        if (billViewModel.hasSelectedDishes()) {
                            billViewModel.setSplitShareDialogShown(true)
                        } else {
                            billViewModel.checkoutTipsVisible.value = true
                        }
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(
                        id = com.fensaren.module_checkout.R.drawable.ic_split_product
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .size(
                            20.dp
                        )
                )
                Spacer(
                    modifier = Modifier
                        .width(
                            8.dp
                        )
                )
                Text(
                    text = stringResource(R.string.checkout_split_product),
                    color = Color.White,
                    style = AppTypography.button()
                )
            }

            // The fixed-size Box lets the disabled overlay below be stacked over the button at
            // exactly its 150dp by 40dp size.
            Box(
                modifier = Modifier
                    .width(
                        150.dp
                    )
                    .height(
                        height = 40.dp
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            color = AppColors2.buttonBackground(),
                            shape = AppShapes.buttonShape()
                        )
                        .padding(
                            horizontal = 16.dp
                        )
                        .clickableNoIndication() {
                            // When the bill is already split, a confirmation dialog comes first;
                            // otherwise the split-count dialog opens directly.
                            if (billViewModel.isBillSplit()) {
                                billViewModel.setSplitBillByAAConfirmDialogVisible(true)
                            } else {
                                billViewModel.setSplitCountDialogShown(true)
                            }
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(
                            id = com.fensaren.module_checkout.R.drawable.ic_bill_split_aa
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .size(
                                20.dp
                            )
                    )
                    Spacer(
                        modifier = Modifier
                            .width(
                                8.dp
                            )
                    )
                    Text(
                        text = stringResource(R.string.bill_split_evenly),
                        color = Color.White,
                        style = AppTypography.button()
                    )
                }

                // A non-empty tip text marks the button as disabled. A half-transparent black box
                // then covers the button and, being drawn above it, takes the taps, showing the
                // tip as a toast instead of running the split. The tip is read again on tap, so
                // the toast shows whatever text is current at that moment.
                if (billViewModel.splitEvenlyDisabledTips().isNotEmpty()) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                color = androidx.compose.ui.graphics.Color.Black.copy(
                                    alpha = 0.5f
                                )
                            )
                            .clickableNoIndication() {
                                ToastUtil.showPlainToast(
                                    billViewModel.splitEvenlyDisabledTips()
                                )
                            }
                    )
                }
            }

            Box(
                modifier = Modifier
                    .width(
                        160.dp
                    )
                    .height(
                        height = 40.dp
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            color = AppColors2.buttonBackground(),
                            shape = AppShapes.buttonShape()
                        )
                        .padding(
                            horizontal = 16.dp
                        )
                        .clickableNoIndication() {
                            // Without an existing split, the bill is split by seat at once with no
                            // dialog; with one, a confirmation is asked for first.
                            if (billViewModel.isBillSplit()) {
                                billViewModel.setSplitBySeatConfirmShown(true)
                            } else {
                                billViewModel.splitBillBySeat()
                            }
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(
                            id = com.fensaren.module_checkout.R.drawable.ic_split_seat
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .size(
                                20.dp
                            )
                    )
                    Spacer(
                        modifier = Modifier
                            .width(
                                8.dp
                            )
                    )
                    Text(
                        text = stringResource(R.string.bill_split_by_seat),
                        color = Color.White,
                        style = AppTypography.button()
                    )
                }

                // Uses the same disabled-overlay scheme as split evenly, driven by the by-seat tip
                // text.
                if (billViewModel.splitBySeatDisabledTips().isNotEmpty()) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                color = androidx.compose.ui.graphics.Color.Black.copy(
                                    alpha = 0.5f
                                )
                            )
                            .clickableNoIndication() {
                                ToastUtil.showPlainToast(
                                    billViewModel.splitBySeatDisabledTips()
                                )
                            }
                    )
                }

            }
            // Reset is offered only once the bill has been split. Its tap calls
            // setSplitEnabled(true) and leaves the dialog open.
            if (billViewModel.isBillSplit()) {

                Row(
                    modifier = Modifier
                        .height(
                            height = 40.dp
                        )
                        .background(
                            color = AppColors.resetButtonBackground(),
                            shape = AppShapes.buttonShape()
                        )
                        .padding(
                            horizontal = 16.dp
                        )
                        .clickableNoIndication() {
                            billViewModel.setSplitEnabled(true)
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(
                            id = com.fensaren.module_checkout.R.drawable.ic_reset_split
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .size(
                                20.dp
                            )
                    )
                    Spacer(
                        modifier = Modifier
                            .width(
                                8.dp
                            )
                    )
                    Text(
                        text = stringResource(R.string.common_reset),
                        color = Color.White,
                        style = AppTypography.button()
                    )
                }
            }

            Row(
                modifier = Modifier
                    .height(
                        height = 40.dp
                    )
                    .background(
                        color = AppColors2.primary(),
                        shape = AppShapes.buttonShape()
                    )
                    .padding(
                        horizontal = 16.dp
                    )
                    .clickableNoIndication() {
                        // With a split in place, these steps run in this order: mark the split
                        // confirmed, mark the bill changed, pass the current billOrders to
                        // updateBillOrders with false, then end split editing.
                        if (billViewModel.isBillSplit()) {
                            billViewModel.setSplitConfirmed(true)
                            billViewModel.setBillChanged(true)
                            billViewModel.updateBillOrders(billViewModel.billOrders, false)
                            billViewModel.setSplitEditing(false)
                        }
                        // The dialog is hidden in every case, so pressing Done with no split
                        // simply closes it.
                        billViewModel.setSplitBillDialogVisible(false)
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(
                        id = com.fensaren.module_checkout.R.drawable.ic_done
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .size(
                            20.dp
                        )
                )
                Spacer(
                    modifier = Modifier
                        .width(
                            8.dp
                        )
                )
                Text(
                    text = stringResource(R.string.bill_done),
                    color = Color.White,
                    style = AppTypography.button()
                )
            }

        }
    }


}
