/*
 * Renders the bill for one order in Jetpack Compose. Screen2Bill draws a header with an order-type
 * icon and a table label, then a scrolling list of unpaid dishes (grouped by seat when guest split
 * is on), then Screen2BillBottom with the fee rows and the total. Each dish row goes through
 * Screen2BillDishItem into CDSBillItemView, which adds the topping and combo sub-views. Both the
 * list and the bottom read the selected and expanded order states from BillScreenState, and every
 * money figure is computed with the view model's isCardPrice flag. Every size goes through
 * getScaleValue or getScaleFontSize.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.data.checkout.fee.model.getNameV2
import com.fensaren.data.order.model.detail_v2.ComboGroupsItem
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.getSelectExtraOptionsShowText
import com.fensaren.data.order.model.detail_v2.ext.getSelectToppingShowInfoList
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v2.getRate
import com.fensaren.hardware.screen2.getScaleFontSize
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.model.calcSubtotal
import com.fensaren.module_checkout.model.calcTotalSpecialDiscount
import com.fensaren.module_checkout.model.getDiscountPrice
import com.fensaren.module_checkout.model.getDishPrice
import com.fensaren.module_checkout.model.getGratuity
import com.fensaren.module_checkout.model.getPackageFeeByPriceType
import com.fensaren.module_checkout.model.getQuantityString
import com.fensaren.module_checkout.model.getRoundDownPrice
import com.fensaren.module_checkout.model.getServiceFee
import com.fensaren.module_checkout.model.getTemporaryChargeList
import com.fensaren.module_checkout.model.getTipsAmount
import com.fensaren.module_checkout.model.getUnpaidAdditionalCostList
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ui.view.Divider
import com.fensaren.module_common.ui.view.OrderComboGroupsView
import com.fensaren.module_common.ui.view.PortionIconView
import app.order.text.PriceFormatter
import app.order.text.OrderLabels
import app.pricing.PaymentChannels
import com.fensaren.data.crm.model.getName
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import fee.serviceFeeTextFromModel
import app.utils.ResourceHelper
import theme.colorCardBackground
import theme.colorDivider
import theme.colorNoteBackground
import theme.colorTextAccent
import theme.colorTextPrimary
import theme.colorTextSecondary
import theme.colorTextTitle
import theme.shapeCard

/**
 * One total-price card. It is a RowScope extension so that weight(1f) can split the parent row
 * evenly when two cards sit side by side. The amount is a raw Long and is formatted here with
 * PriceFormatter.
 */
@Composable
fun RowScope.TotalPriceView(label: String, amount: Long) {
    Row(
        Modifier
            .height(getScaleValue(60).dp)
            .weight(1f)
            .background(colorCardBackground, shapeCard)
            .padding(horizontal = getScaleValue(16).dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            fontSize = getScaleValue(14).sp,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = PriceFormatter.formatPrice(amount),
            fontSize = getScaleValue(20).sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Lays out one bill line: the name and quantity on the left, the formatted price on the right,
 * then optional rows for options, pizza toppings, combo groups, a special discount and a note.
 * Every string arrives preformatted, so an empty string is what hides an optional row.
 */
@Composable
fun CDSBillItemView(
    dishesItem: com.fensaren.data.order.model.detail_v2.DishesItem,
    dishCount: String,
    dishPrice: String,
    ops: String,
    comboGroups: List<com.fensaren.data.order.model.detail_v2.ComboGroupsItem>?,
    notes: String,
    specialName: String,
    specialDiscount: String
) {
    Row(
        modifier = Modifier
            .padding(top = getScaleValue(20).dp, bottom = getScaleValue(18).dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.weight(1f)
        ) {
            // The name takes all the width left by the fixed-width price column, so a long dish
            // name wraps instead of pushing the price off the row.
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    text = buildAnnotatedString {
                        withStyle(
                            SpanStyle(
                                color = colorTextPrimary,
                                fontSize = getScaleValue(getScaleFontSize(20)).sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        ) {
                            append(dishesItem.spuName)
                        }
                        withStyle(
                            SpanStyle(
                                color = colorTextAccent,
                                fontSize = getScaleValue(getScaleFontSize(20)).sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        ) {
                            // With dishCount "2" the line ends as "Margherita ×2", and the
                            // quantity part is drawn in the accent colour.
                            append(" ×$dishCount")
                        }
                    },
                    modifier = Modifier.weight(1f)
                )
                // A fixed width keeps prices right-aligned in one column across all rows, whatever
                // the length of each name.
                Text(
                    text = dishPrice,
                    modifier = Modifier.width(getScaleValue(180).dp),
                    textAlign = TextAlign.End,
                    style = TextStyle(
                        color = colorTextPrimary,
                        fontSize = getScaleValue(getScaleFontSize(24)).sp,
                        fontWeight = FontWeight.SemiBold
                    )
                )
            }
            // Options text comes from getSelectExtraOptionsShowText, and an empty result skips the
            // row together with its top padding.
            if (ops.isNotEmpty()) {
                Text(
                    modifier = Modifier.padding(top = getScaleValue(10).dp),
                    text = ops,
                    style = TextStyle(
                        color = colorTextSecondary,
                        fontSize = getScaleValue(getScaleFontSize(20)).sp,
                        fontWeight = FontWeight.Normal
                    )
                )
            }

            // Always called, because CDSOrderItemPizzaView returns before drawing anything when
            // the dish has no toppings.
            CDSOrderItemPizzaView(item = dishesItem)

            // CDSOrderItemComboView repeats this null-or-empty check, so either guard alone keeps
            // empty combos off screen.
            if (!comboGroups.isNullOrEmpty()) {
                CDSOrderItemComboView(comboGroups)
            }


            // Only specialDiscount decides whether this row shows. specialName is ignored when the
            // discount string is empty, even though the caller always passes a formatted name.
            if (specialDiscount.isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        modifier = Modifier.padding(top = getScaleValue(10).dp),
                        text = specialName,
                        style = TextStyle(
                            color = colorTextSecondary,
                            fontSize = getScaleValue(getScaleFontSize(20)).sp,
                            fontWeight = FontWeight.Normal
                        )
                    )
                    Text(
                        modifier = Modifier.padding(top = getScaleValue(10).dp),
                        text = specialDiscount,
                        style = TextStyle(
                            color = colorTextSecondary,
                            fontSize = getScaleValue(getScaleFontSize(20)).sp,
                            fontWeight = FontWeight.Normal
                        )
                    )
                }
            }

            // Screen2BillDishItem passes an empty string here, so the note box does not appear on
            // this screen. When it is shown, it is clipped to one line with an ellipsis.
            if (notes.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .padding(top = getScaleValue(10).dp)
                        .heightIn(min = getScaleValue(40).dp)
                        .fillMaxWidth()
                        .background(
                            color = colorNoteBackground,
                            shape = RoundedCornerShape(getScaleValue(4).dp)
                        )
                        .padding(horizontal = getScaleValue(12).dp, vertical = getScaleValue(6).dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Text(
                        text = notes,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TextStyle(
                            color = colorTextPrimary,
                            fontSize = getScaleValue(getScaleFontSize(20)).sp,
                            fontWeight = FontWeight.Normal
                        )
                    )
                }
            }
        }
    }
}

/**
 * A label and amount row used for every subtotal, fee, tax and tip line in the bill bottom. It has
 * 40 scaled units of horizontal padding to line up with the header.
 */
@Composable
fun CDSFeeView(name: String, fee: String) {
    Row(
        modifier = Modifier
            .padding(horizontal = getScaleValue(40).dp, vertical = 0.dp)
            .fillMaxWidth()
            .wrapContentWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The name takes the remaining width, so a long fee name wraps while the amount stays at
        // the right edge at its natural width.
        Text(
            text = name,
            modifier = Modifier.weight(1f),
            style = TextStyle(
                color = colorTextPrimary,
                fontSize = getScaleValue(getScaleFontSize(20)).sp,
                fontWeight = FontWeight.Normal
            )
        )
        Text(
            text = fee,
            style = TextStyle(
                color = colorTextPrimary,
                fontSize = getScaleValue(getScaleFontSize(20)).sp,
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}

/**
 * Hands combo groups to the shared OrderComboGroupsView with this screen's scaled text styles and
 * paddings. The title and item styles are currently identical.
 */
@Composable
fun CDSOrderItemComboView(combos: List<ComboGroupsItem>?) {
    if (combos.isNullOrEmpty()) return

    val titleTextStyle = TextStyle(
        color = colorTextSecondary,
        fontSize = getScaleValue(getScaleFontSize(20)).sp,
        fontWeight = FontWeight.Normal
    )
    val itemTextStyle = TextStyle(
        color = colorTextSecondary,
        fontSize = getScaleValue(getScaleFontSize(20)).sp,
        fontWeight = FontWeight.Normal
    )

    // The early return means combos is non-null here, so the elvis fallback never applies.
    OrderComboGroupsView(
        comboGroups = combos ?: emptyList(),
        nameStyle = titleTextStyle,
        detailStyle = itemTextStyle,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = getScaleValue(12).dp, start = getScaleValue(12).dp),
        toppingIndent = getScaleValue(12).dp,
        iconSize = getScaleFontSize(16),
        groupSpacing = getScaleValue(6).dp,
        contentSpacing = getScaleValue(6).dp
    )
}

/**
 * Lists the selected toppings of a pizza-style dish. The layout depends on the dish's
 * portion_type: without it, each topping is plain text; with it, each topping gets a portion icon.
 */
@Composable
fun CDSOrderItemPizzaView(item: DishesItem) {
    val toppingList = item.toppingList
    // The check is on the raw toppingList, so a dish without toppings also gets no leading spacer.
    // The rows themselves come from getSelectToppingShowInfoList.
    if (toppingList.isNullOrEmpty()) return

    Spacer(Modifier.size(getScaleValue(10).dp))

    // 从共享工具类获取topping显示信息
    val toppingInfoList = item.getSelectToppingShowInfoList()

    // Pizza portionType == 0: 简单显示，每个topping独占一行
    // Pizza portionType != 0: complex显示，topping带portion图标
    val isSimpleMode = item.pizza_building_info?.portion_type ?: 0 == 0

    // Elvis binds tighter than ==, so the mode is (portion_type ?: 0) == 0. A missing
    // pizza_building_info or portion_type 0 gives simple mode, and portion_type 2 gives complex
    // mode.
    if (isSimpleMode) {
        // Simple模式：每个topping独占一行
        toppingInfoList.forEach { toppingShowInfo ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = toppingShowInfo.text,
                    style = TextStyle(
                        color = colorTextSecondary,
                        fontSize = getScaleValue(getScaleFontSize(18)).sp,
                        fontWeight = FontWeight.Normal
                    )
                )
            }
        }
    } else {
        // Complex模式：每个topping独占一行，包含portion图标
        toppingInfoList.forEach { toppingShowInfo ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(getScaleValue(6).dp),
                verticalAlignment = Alignment.Top
            ) {
                // Portion图标单独处理
                PortionIconView(
                    portionIcon = toppingShowInfo.portionIcon,
                    color = colorTextSecondary,
                    fontSize = getScaleFontSize(16),
                    modifier = Modifier.padding(top = getScaleValue(6).dp),
                )
                // In complex mode the icon takes fixed space, so the text is clipped to one line
                // with an ellipsis. In simple mode the text may wrap.
                Text(
                    text = toppingShowInfo.text,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TextStyle(
                        color = colorTextSecondary,
                        fontSize = getScaleValue(getScaleFontSize(18)).sp,
                        fontWeight = FontWeight.Normal
                    )
                )
            }
        }
    }
}

//region bill页面

@Composable
fun Screen2Bill(
    billViewModel: BillViewModel,
    state: BillScreenState,
    tips: Long,
    fee: Long
) {

    // A full-height white column: a fixed 88-unit header, a divider, the dish list taking all
    // remaining height through weight(1f), and the totals below it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header row shows the order-type icon and the table label, and is drawn even when no
        // order is selected.
        Row(
            modifier = Modifier
                .padding(horizontal = getScaleValue(40).dp)
                .fillMaxWidth()
                .height(getScaleValue(88).dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(
                getScaleValue(8).dp
            )
        ) {
            // Reading .value inside composition makes the header recompose when the selected order
            // changes. A null selection leaves pickup code, order type and sub type as empty
            // strings.
            val selectedOrderState = state.getSelectedState().value

            // The order's own table number wins when it is non-empty; otherwise the table of the
            // checkout detail is used. The result may still be empty, which the fallback further down
            // handles.
            var tableName =
                selectedOrderState?.table?.table_num?.takeIf { it.isNotEmpty() } ?: billViewModel.checkoutDetailState.value?.table_num.orEmpty()

            val pickUpCodeText = selectedOrderState?.pickUpCode ?: ""
            val orderType = selectedOrderState?.orderType ?: ""
            val orderSubTypeValue = selectedOrderState?.order_sub_type ?: ""
            // 判断是否是bar tab订单
            val isBarTabOrder =
                selectedOrderState.isBarTabOrder() || billViewModel.titleState.value.isNotEmpty()

            // The bar-tab icon takes priority over order type. The view model's bar-tab name alone
            // is enough to choose it, even when the selected order is not a bar-tab order.
            val tableImageResId = if (isBarTabOrder) {
                // Bar Tab订单固定显示bar tab图标
                painterResource(com.fensaren.module_common.R.drawable.ic_order_type_bar_tab_grey)
            } else {
                // Only "dine_in" and "in-store" get the dine-in icon. Every other value, including
                // the empty type when nothing is selected, falls to the takeaway icon.
                when {
                    orderType == "dine_in" || orderType == "in-store" ->
                        painterResource(R.drawable.ic_cds_dine_in)

                    else ->
                        painterResource(R.drawable.ic_cds_takeaway)
                }
            }

            // 显示订单类型图标
            Image(
                painter = tableImageResId,
                contentDescription = null,
                modifier = Modifier.size(getScaleValue(32).dp),
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.tint(colorTextPrimary) // 让图标变色
            )

            // With no table name the label falls back in order: the bar-tab type name, then a sub
            // type that is not blank and not a known sub-type code (shown as typed), then the
            // plain order type name.
            if (tableName.isEmpty()) {
                tableName = when {
                    isBarTabOrder -> stringResource(R.string.bar_tab_bar_tab)
                    orderSubTypeValue.isNotBlank() && orderSubTypeValue !in orderSubTypeCodes -> orderSubTypeValue
                    else -> OrderLabels.formatOrderType(orderType)
                }
            }

            // A pickup code is appended after the label, so table "A5" with code "12" reads "A5
            // (#12)". A blank code leaves the label unchanged.
            val tableText = if (pickUpCodeText.isNotBlank())
                "$tableName (#$pickUpCodeText)"
            else tableName

            Text(
                text = tableText,
                style = TextStyle(
                    color = colorTextPrimary,
                    fontSize = getScaleValue(32).sp,
                    fontWeight = FontWeight.SemiBold
                )
            )
        }
        // 分割线
        Divider(
            color = colorDivider
        )

        // The padding matches the 40-unit inset of the header and the fee rows so that the columns
        // line up.
        LazyColumn(
            modifier = Modifier
                .padding(
                    start = getScaleValue(40).dp,
                    end = getScaleValue(40).dp
                )
                .weight(1f)
        ) {
            // Dishes come from the expanded order state, while the header uses the selected state.
            // A null expanded state yields an empty list and an empty scroll area.
            val expandedState = state.getExpandedState().value

            // Grouping by seat needs both guest split enabled and at least one dish with a
            // non-blank seat_number; otherwise the flat list below is used.
            val unpaidDishes = expandedState?.dishList ?: emptyList()
            val enableGuestSplit = billViewModel.isGroupedBySeat()
            // 检查是否需要按座位分组
            if (enableGuestSplit && unpaidDishes.any { !it.dishesItem.seat_number.isNullOrBlank() }) {
                // 按座位号分组
                val groupedBySeat = unpaidDishes.groupBy {
                    // Dishes without a seat number share the "" key and are listed without a
                    // header.
                    it.dishesItem.seat_number ?: ""
                }

                // 按座位号排序（数字优先，然后字母）
                val sortedSeatKeys = groupedBySeat.toSortedMap(Comparator<String> { first, second ->
                    val firstNumber = first.toIntOrNull()
                    val secondNumber = second.toIntOrNull()
                    // Numeric seats sort first in numeric order, then the rest in string order, so
                    // keys "10", "2", "B", "" come out as "2", "10", "", "B".
                    when {
                        firstNumber != null && secondNumber != null -> firstNumber.compareTo(secondNumber)
                        firstNumber != null -> -1
                        secondNumber != null -> 1
                        else -> first.compareTo(second)
                    }
                })

                // Within each seat, dishes keep their original list order, because groupBy
                // preserves encounter order.
                sortedSeatKeys.forEach { (seatNum, dishes) ->
                    // 添加座位头部（只有非空座位号才显示分组标题）
                    if (seatNum.isNotBlank()) {
                        // A blank key gets no "Seat" header, so dishes without a seat appear under
                        // whichever header came before them, or at the top.
                        item {
                            Screen2GuestHeader(seatNum)
                        }
                    }

                    // 添加该座位下的所有菜品
                    dishes.forEach { dish ->
                        item {
                            // Each dish and its divider are separate lazy items, so the list holds
                            // two items for every dish.
                            Screen2BillDishItem(billViewModel, state, dish)
                        }

                        // 添加分割线
                        item {
                            Divider(color = colorDivider)
                        }
                    }
                }
            } else {
                // 不需要分组，按原逻辑显示
                unpaidDishes.forEach { dish ->
                    item {
                        // The same dish-then-divider pattern as the grouped branch, in the order
                        // the expanded state supplies.
                        Screen2BillDishItem(billViewModel, state, dish)
                    }

                    // 添加分割线
                    item {
                        Divider(color = colorDivider)
                    }
                }
            }
        }

        // The bottom section needs both states: the expanded BillOrderModel supplies the amounts,
        // and the selected OrderDetailModel supplies the service-fee tax details. If either is
        // null, nothing is drawn below the list.
        val expandedOrderState = state.getExpandedState().value

        if (expandedOrderState != null) {

            val selectedOrderState = state.getSelectedState().value

            if (selectedOrderState != null) {
                Screen2BillBottom(billViewModel, selectedOrderState, expandedOrderState, tips, fee)
            }
        }
    }
}

/**
 * Draws the fee breakdown and the total in a fixed order: subtotal, tax-inclusive product amount,
 * discount, coupon, service fee, gratuity, packing, delivery, additional costs, temporary charges,
 * taxes, tax exemptions, tips, then a divider and the total. Every amount is computed for either
 * card or non-card pricing according to isCralcgGive.
 */
@Composable
fun Screen2BillBottom(
    billViewModel: BillViewModel,
    orderDetail: OrderDetailModel,
    item: BillOrderModel,
    tipsState: Long,
    feeState: Long
) {
    // This single flag selects the card-price variant of every amount below, so all rows in one
    // pass come from the same price type.
    val isCralcgGive = billViewModel.isCardPriceSelected()
    CDSFeeView(
        stringResource(R.string.print_report_sub_total),
        PriceFormatter.formatPrice(item.calcSubtotal(isCralcgGive))
    )
    // Only for orders whose dishes include tax, a second subtotal row is shown, computed by
    // calcSubtotal with its second argument set to true.
    if (item.isDishesInclusiveTax == true) {
        Spacer(Modifier.height(getScaleValue(8).dp))
        CDSFeeView(
            stringResource(R.string.new_fee_product_amount),
            PriceFormatter.formatPrice(item.calcSubtotal(isCralcgGive, true))
        )
    }
    if (item.getDiscountPrice(isCralcgGive).value > 0) {
        Spacer(Modifier.height(getScaleValue(8).dp))
        // The surrounding check already requires a positive discount, so the prefix here is always
        // "-". A discount of 500 becomes "-" followed by the formatted 500.
        var discountValue: String =
            if (item.getDiscountPrice(isCralcgGive).value > 0) "-" else "+"
        discountValue += PriceFormatter.formatPrice(item.getDiscountPrice(isCralcgGive).value)

        CDSFeeView(
            stringResource(R.string.pay_order_discount),
            discountValue
        )
    }

    if (item.selectUserCoupon != null) {
        // The row depends on the coupon's value being non-null. The amount always comes from
        // selectUserCouponPrice and is always shown with a minus sign.
        item.selectUserCoupon?.value?.let {
            Spacer(Modifier.height(getScaleValue(8).dp))
            CDSFeeView(it.getName(), "-" + PriceFormatter.formatPrice(item.selectUserCouponPrice.value))
        }
    }


    // The label is built from the shop's service-fee configuration and taxable flag plus the tax
    // rate and name of the order's unpaid service fee. A missing tax gives empty strings for both.
    if (item.getServiceFee(isCralcgGive).value > 0) {
        Spacer(Modifier.height(getScaleValue(8).dp))
        val tax =
            orderDetail.payment?.offline_payment?.unpaid_service_fee?.tax
        val isServiceFeeTaxable: Boolean =
            billViewModel.configState.value?.service_fee?.is_taxable == true
        val shopPayment = billViewModel.configState.value
        CDSFeeView(
            serviceFeeTextFromModel(
                isServiceFeeTaxable,
                tax?.rate ?: "",
                tax?.name ?: "",
                shopPayment?.service_fee
            ),
            PriceFormatter.formatPrice(item.getServiceFee(isCralcgGive).value)
        )
    }

    if (item.getGratuity(isCralcgGive).value > 0) {
        val gratuity = item.bill?.fare?.gratuity
        // The rate comes from the gratuity's cal_method through getRate. When there is no gratuity
        // or no cal_method, the suffix is an empty string.
        val calcTaxRatePercentage = gratuity?.cal_method?.let {
            it.getRate()
        } ?: ""
        Spacer(Modifier.height(getScaleValue(8).dp))
        // The rate text is concatenated directly after the localized gratuity label, with no
        // separator added here.
        CDSFeeView(
            stringResource(
                R.string.new_print_gratuity_amount
            ) + if (calcTaxRatePercentage.isEmpty()) {
                ""
            } else {
                calcTaxRatePercentage
            }, PriceFormatter.formatPrice(item.getGratuity(isCralcgGive).value)
        )
    }
    // Packing and delivery fees are plain Longs from their price-type helpers, and a zero or
    // negative value hides the row.
    if (item.getPackageFeeByPriceType(isCralcgGive) > 0) {
        Spacer(Modifier.height(getScaleValue(8).dp))
        CDSFeeView(
            stringResource(R.string.print_packing_fee),
            PriceFormatter.formatPrice(item.getPackageFeeByPriceType(isCralcgGive))
        )
    }

    // The delivery fee is the order's (its checkout detail's fare), the same at either price.
    val deliveryFee = billViewModel.checkoutDetailState.value?.fare?.delivery_fee ?: 0L
    if (deliveryFee > 0) {
        Spacer(Modifier.height(getScaleValue(8).dp))
        CDSFeeView(
            stringResource(R.string.print_delivery_fee),
            PriceFormatter.formatPrice(deliveryFee)
        )
    }


    // Only additional costs with a positive amount get a row, labelled with the cost's name.
    val additionalCostList = item.getUnpaidAdditionalCostList(isCralcgGive)

    // 附加费用显示
    additionalCostList.forEach { additionalCost ->
        if (additionalCost.amount.value > 0) {
            Spacer(Modifier.height(getScaleValue(8).dp))
            val name = additionalCost.name.value
            CDSFeeView(name, PriceFormatter.formatPrice(additionalCost.amount.value))
        }
    }

    // 临时费用显示
    val temporaryChargeList = item.getTemporaryChargeList(isCralcgGive)
    // Temporary charges follow the same rule: a row only for a positive amount, labelled with the
    // charge's own name.
    temporaryChargeList.forEach { charge ->
        if (charge.price > 0) {
            Spacer(Modifier.height(getScaleValue(8).dp))
            CDSFeeView(charge.type, PriceFormatter.formatPrice(charge.price))
        }
    }

    // Tax信息显示
    if (item.calcTaxModelList.isNotEmpty()) {

        // When per-tax models exist, each gets a row even at zero, using the card or non-card tax
        // amount, with 0 for a null model. Null models also get an empty name.
        item.calcTaxModelList.forEach { taxModel ->
            val taxName = taxModel?.getNameV2() ?: ""
            val amount = if (isCralcgGive) (taxModel?.cardTaxAmount ?: 0L) else (taxModel?.taxAmount
                ?: 0L)
            Spacer(Modifier.height(getScaleValue(8).dp))
            CDSFeeView(taxName, PriceFormatter.formatPrice(amount))
        }
    } else if ((if (isCralcgGive) item.dishTaxCard else item.dishTax).value > 0) {
        // The single-tax fallback is used only when the per-tax list is empty and the chosen dish
        // tax is positive. A blank dishTaxName falls back to the generic tax label.
        Spacer(Modifier.height(getScaleValue(8).dp))
        CDSFeeView(
            item.dishTaxName?.takeIf { it.isNotBlank() } ?: stringResource(R.string.common_tax),
            PriceFormatter.formatPrice(if (isCralcgGive) item.dishTaxCard.value else item.dishTax.value)
        )
    }
    // Tax Exempt 信息显示
    item.billExemptFeeList.forEach {
        // Each exemption always gets a row, prefixed with "-", and a null amount for the chosen
        // price type shows as a zero exemption. The exempt name is filled into the localized
        // template through ResourceHelper.
        val exemptName = ResourceHelper.getString(R.string.common_tax_exempt, it.name ?: "")
        val exemptAmount = (if (isCralcgGive) {
            it.cardAmount
        } else {
            it.amount
        } ?: 0L)
        Spacer(Modifier.height(getScaleValue(8).dp))
        CDSFeeView(
            exemptName,
            "-" + PriceFormatter.formatPrice(exemptAmount)
        )
    }
    // 小费信息显示
    if (item.getTipsAmount(isCralcgGive).value > 0) {
        // Tips are the last fee row and, like most fees, only appear when positive.
        Spacer(Modifier.height(getScaleValue(8).dp))
        CDSFeeView(
            stringResource(R.string.tips_xiaofei),
            PriceFormatter.formatPrice(item.getTipsAmount(isCralcgGive).value)
        )
    }
    // The divider separates the fee breakdown from the total, whichever total layout follows.
    Spacer(Modifier.height(getScaleValue(8).dp))
    Divider(
        color = colorDivider
    )
    // 存在抹零金额且价格大于0时，把抹零金额叠加到价格上
    var roundDownPrice = tipsState
    // The shown total starts from tipsState. The round-down amount is added only when it is
    // non-zero and tipsState is positive, so tipsState 1000 with round-down -3 shows 997, while
    // tipsState 0 stays 0.
    if (Math.abs(item.getRoundDownPrice(isCralcgGive).value) > 0) {
        val roundDown = item.getRoundDownPrice(isCralcgGive).value
        if (tipsState > 0) {
            roundDownPrice = roundDown + tipsState
        }
    }

    // A zero feeState means there is no separate card total: one large row shows the total under a
    // country-specific label. Any other value switches to side-by-side cash and card cards.
    if (feeState == 0L) {
        Row(
            modifier = Modifier
                .padding(horizontal = getScaleValue(40).dp)
                .fillMaxWidth()
                .height(getScaleValue(88).dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = PaymentChannels.getPayableLabel(billViewModel.currentUser?.country),
                style = TextStyle(
                    color = colorTextPrimary,
                    fontSize = getScaleValue(36).sp,
                    fontWeight = FontWeight.SemiBold
                )
            )
            Text(
                text = PriceFormatter.formatPrice(roundDownPrice),
                style = TextStyle(
                    color = colorTextPrimary,
                    fontSize = getScaleValue(36).sp,
                    fontWeight = FontWeight.SemiBold
                )
            )
        }
    } else {
        // The two TotalPriceView cards each take half of the width left after the 16-unit spacer.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = getScaleValue(24).dp,
                    top = getScaleValue(16).dp,
                    end = getScaleValue(24).dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The cash card shows the round-down-adjusted total, while the card card shows
            // feeState unchanged.
            TotalPriceView(stringResource(R.string.cds_cash_price), roundDownPrice)
            Spacer(Modifier.width(getScaleValue(16).dp))
            TotalPriceView(stringResource(R.string.cds_card_price), feeState)
        }
    }
}

/**
 * Formats one unpaid dish for CDSBillItemView: its price and option text for the view model's
 * price type, its quantity string, its combo groups and its special-discount row.
 */
@Composable
internal fun Screen2BillDishItem(
    vm: BillViewModel,
    state: BillScreenState,
    item: UnpaidDishesModel
) {
    val priceText = PriceFormatter.formatPrice(item.getDishPrice(vm.isCardPriceSelected()))
    val optionsText =
        item.dishesItem.getSelectExtraOptionsShowText(item.dualPriceEnable, vm.isCardPriceSelected())

    // The dish is wrapped in a one-element list to reuse the list-level calcTotalSpecialDiscount.
    // The inclusive-tax flag comes from the expanded order, and is false when that state is null.
    val specialDiscountPrice = listOf(item).calcTotalSpecialDiscount(
        state.getExpandedState().value?.isDishesInclusiveTax == true,
        vm.isCardPriceSelected()
    )

    // The name is empty when the dish has no special discount, but the row is hidden in that case
    // anyway, because specialDiscount will be empty.
    val a3Name = item.special_discount.value?.name ?: ""
    // A zero discount gives an empty string, which is what makes CDSBillItemView skip the discount
    // row.
    val specialDiscount = if (specialDiscountPrice != 0L) "-" + PriceFormatter.formatPrice(specialDiscountPrice) else ""
    CDSBillItemView(
        dishesItem = item.dishesItem,
        dishCount = item.getQuantityString(),
        dishPrice = priceText,
        ops = optionsText,
        comboGroups = item.dishesItem.comboGroups,
        notes = "",
        specialName = stringResource(R.string.pay_discount_name, a3Name),
        specialDiscount = specialDiscount
    )
}

/**
 * A seat group heading made of the localized seat label, a space and the raw seat key, so seat "3"
 * reads as that label followed by " 3".
 */
@Composable
internal fun Screen2GuestHeader(seatNum: String) {
    Text(
        text = "${stringResource(R.string.seat_order_seat)} $seatNum",
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 0.dp,
                top = getScaleValue(24).dp,
                end = 0.dp,
                bottom = getScaleValue(12).dp
            ),
        style = TextStyle(
            color = colorTextTitle,
            fontSize = getScaleValue(20).sp,
            fontWeight = FontWeight.Bold
        )
    )
}

/** The order sub types the app names itself; any other sub type is shown on the display as typed. */
private val orderSubTypeCodes = setOf(
    "dine_in", "take_away", "self_pick_up", "self_delivery", "manual_input",
    "thirdparty_delivery_input", "thirdparty_sync"
)
