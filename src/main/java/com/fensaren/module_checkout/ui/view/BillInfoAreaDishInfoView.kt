/*
 * Renders the dish lines of a checkout bill with Jetpack Compose. BillInfoAreaDishInfoView walks
 * each group of the dish map into one LazyColumn, emitting a BillInfoDishListItemView and a
 * divider per dish, and draws a vertical dashed line for non-seat orders. Each item reads shared
 * BillViewModel and SpecialDiscountViewModel instances to work out a display quantity, which may
 * be a fractional share, and a line price from the sale price times that quantity. It also finds
 * the sub-order time and an optional special-discount row. When the bill status is "created",
 * tapping that discount row starts dish selection on SpecialDiscountViewModel.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.checkout.model.decimalPart
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.order.model.detail_v2.ext.getSelectExtraOptionsShowText
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.model.calcTotalSpecialDiscount
import com.fensaren.module_checkout.model.getSalePrice
import com.fensaren.module_checkout.model.getSpecialDiscount
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import ui.common.PriceRow
import ui.common.CommonVerticalDashDivider
import ext.orFalse
import app.format.TimezoneDateManager
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import fee.FeeCalculator

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

import kotlin.math.roundToLong

@Composable
fun BillInfoAreaDishInfoView(
    isShowSeatNumber: Boolean,
    modifier: Modifier,
    dishMap: Map<String, List<UnpaidDishesModel>>,
    billStatus: String = "",
    isSeatOrder: Boolean = false,
) {
    Box(modifier = modifier.fillMaxSize().background(Color.White)) {
        LazyColumn(
            modifier = modifier
                .fillMaxWidth()
                .background(Color.White)
        ) {
            // Map keys are ignored, and each group gets its own itemsIndexed block, so index
            // restarts at 0 in every group. The first dish of each group is flagged for a header
            // only when seat numbers are shown or the order is not a seat order. A seat order with
            // seat numbers hidden therefore gets no header rows at all.
            dishMap.forEach { (_, value) ->
                itemsIndexed(value) { index, item ->
                    BillInfoDishListItemView(
                        isShowSeatNumber,
                        index == 0 && (isShowSeatNumber || !isSeatOrder),
                        isSeatOrder,
                        item,
                        billStatus,
                        onClick = {})

                    // The 13dp indent matches the 13dp start padding of the dashed line, so
                    // dividers begin at that line rather than crossing it.
                    Divider(color = AppColors2.separatorColor(), startIndent = 13.dp)
                }
            }
        }
        // The dashed line is aligned to the Box's top start and spans its full height, overlaying
        // the list. The 10.5dp start padding plus half of the 6dp dot in the time row puts the
        // dot's centre at 13.5dp, which is the middle of this 1dp line drawn from 13dp.
        if (!isSeatOrder) {
            CommonVerticalDashDivider(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 13.dp)
                    .width(1.dp)
                    .fillMaxHeight(),
                color = AppColors.dividerColor()
            )
        }
    }
}

@Composable
fun BillInfoDishListItemView(
    showSeatNumber: Boolean,
    isFirstItem: Boolean,
    isSeatOrder: Boolean,
    unpaidDishesModel: UnpaidDishesModel,
    billStatus: String = "",
    onClick: () -> Unit,
) {
    // viewModel() resolves from the nearest ViewModelStoreOwner, so every item shares the same
    // instances with the rest of the screen under that owner rather than holding its own.
    val billViewModel: BillViewModel = viewModel()
    val specialDiscountViewModel: SpecialDiscountViewModel = viewModel()
    val itemDishesItem = unpaidDishesModel.dishesItem

    // This one reading drives the sale price, the extra-options text and the non-bar-tab special
    // discount lookup, so all three follow the same card or cash price choice.
    val isCardPrice = billViewModel.isCardPriceSelected()
    val nameText = buildAnnotatedString {
        // Weighed dishes get a prefix in weight style placed before the name: the formatted weight
        // followed directly by weight_unit, in parentheses with a trailing space. A null weight is
        // formatted as 0.0.
        if (itemDishesItem.is_weight_dishes.orFalse()) {
            withStyle(
                style = SpanStyle(
                    color = AppColors2.nameColor(),
                    fontSize = AppTypography.weightTypography().fontSize,
                    fontWeight = AppTypography.weightTypography().fontWeight
                )
            ) {
                append("(${PriceFormatter.formatNumber(itemDishesItem.weight ?: 0.0, PriceFormatter.groupingSize)}${itemDishesItem.weight_unit}) ")
            }
        }
        withStyle(
            style = SpanStyle(
                color = AppColors2.priceColor(),
                fontSize = AppTypography.nameTypography().fontSize,
                fontWeight = AppTypography.nameTypography().fontWeight
            )
        ) {
            append(itemDishesItem.spuName)
        }
    }
    // Expansion state of the extra-options text. It is remembered per item slot and toggled by
    // tapping that text.
    var maxLines by remember { mutableStateOf(2) }

    // This is null when orderDetail or subOrders is null or no sub-order id matches, and timeText
    // then falls back to an empty string.
    val subOrder = billViewModel.orderDetail?.subOrders?.find {
        it.id == unpaidDishesModel.subOrderId
    }

    val timeFormat = TimezoneDateManager.createDateFormat("HH:mm", Locale.getDefault())
    val timeText = subOrder?.let { timeFormat.format(it.createAt) } ?: ""
    // Fractional shares are divided out; whole shares fall back to the plain quantity
    val quantityDecimal = if (unpaidDishesModel.special_discount.value != null) {
        if (unpaidDishesModel.specialDiscountDishShareQuantity != null) {
            if (unpaidDishesModel.specialDiscountDishShareQuantity?.decimalPart()?.numerator == 0) {
                unpaidDishesModel.specialDiscountDishQuantity.toBigDecimal()
            } else {
                FeeCalculator.divideWithScale(
                    BigDecimal(unpaidDishesModel.specialDiscountDishShareQuantity!!.numerator.toFloat().toString()),
                    BigDecimal(unpaidDishesModel.specialDiscountDishShareQuantity!!.denominator.toFloat().toString()),
                    4,
                    RoundingMode.HALF_UP,
                )
            }
        } else {
            unpaidDishesModel.specialDiscountDishQuantity.toBigDecimal()
        }
    } else if (itemDishesItem.share_quantity != null) {
        if (itemDishesItem.share_quantity?.decimalPart()?.numerator == 0) {
            itemDishesItem.quantity.toBigDecimal()
        } else {
            FeeCalculator.divideWithScale(
                BigDecimal(itemDishesItem.share_quantity!!.numerator.toFloat().toString()),
                BigDecimal(itemDishesItem.share_quantity!!.denominator.toFloat().toString()),
                4,
                RoundingMode.HALF_UP,
            )
        }
    } else {
        itemDishesItem.quantity.toBigDecimal()
    }
    // This mirrors the branch order of quantityDecimal so the label and the price agree. A
    // fractional share is shown as a fraction, for example "1/3", while quantityDecimal carries
    // 0.3333.
    val quantityText = if (unpaidDishesModel.special_discount.value != null) {
        if (unpaidDishesModel.specialDiscountDishShareQuantity != null) {
            if (unpaidDishesModel.specialDiscountDishShareQuantity?.decimalPart()?.numerator == 0) {
                unpaidDishesModel.specialDiscountDishQuantity.toString()
            } else {
                "${unpaidDishesModel.specialDiscountDishShareQuantity!!.numerator}/${unpaidDishesModel.specialDiscountDishShareQuantity!!.denominator}"
            }
        } else {
            unpaidDishesModel.specialDiscountDishQuantity.toString()
        }
    } else if (itemDishesItem.share_quantity != null) {
        if (itemDishesItem.share_quantity?.decimalPart()?.numerator == 0) {
            itemDishesItem.quantity.toString()
        } else {
            "${itemDishesItem.share_quantity!!.numerator}/${itemDishesItem.share_quantity!!.denominator}"
        }
    } else {
        itemDishesItem.quantity.toString()
    }
    // The result is a Double. For example, a sale price of 900.0 times 0.3333 gives 299.97, and
    // roundToLong turns that into 300 before currency formatting. Ties round toward positive
    // infinity.
    val priceDecimal = unpaidDishesModel.getSalePrice(isCardPrice) * quantityDecimal.toDouble(
    )
    val priceText = PriceFormatter.formatWithCurrency(priceDecimal.roundToLong())

    // While a bar tab pre-auth payment is in progress, the discount comes from the bar tab
    // checkout dish list, matched on both dish id and subOrderId. Otherwise it comes from the
    // model for the current price type. No match yields null and hides the discount row.
    val isBarTabPreAuthPaying = billViewModel.orderDetailState.value.barTabPreAuthPaying()
    val specialDiscount =
        if (isBarTabPreAuthPaying) billViewModel.orderDetailState.value?.bar_tab_info?.checkout_info?.dishes_item_list?.find {
            it.id == itemDishesItem.id && it.subOrderId == unpaidDishesModel.subOrderId
        }?.special_discount else unpaidDishesModel.getSpecialDiscount(
            isCardPrice
        ).value

    // The whole item is tappable without a ripple. BillInfoAreaDishInfoView passes a no-op
    // handler.
    Column(
        modifier = Modifier.fillMaxWidth().background(Color.White).clickableNoIndication {
            onClick()
        },
    ) {
        // The first item shows either the seat number or the sub-order time
        if (isFirstItem) {
            // Because isFirstItem already needs seat numbers shown or a non-seat order, the else
            // branch is reached only for non-seat orders. Those get the time row with the dot
            // instead of a seat banner.
            if (isSeatOrder && showSeatNumber) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppColors.highlightColor())
                        .padding(
                            start = 20.dp,
                            top = 10.dp,
                            bottom = 10.dp,
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.seat_order_seat) + " " + itemDishesItem.seat_number,
                        style = AppTypography.seatTypography().copy(color = AppColors2.seatColor()),
                    )
                }
            } else {
                // The fixed 30dp height with bottom alignment keeps the dot and time close to the
                // dish row below. The 10.5dp start padding lines the dot up with the dashed line.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(30.dp)
                        .padding(
                            start = 10.5.dp,
                        ),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            modifier = Modifier
                                .size(6.dp)
                                .background(AppColors.dividerColor(), CircleShape)
                        )
                        Text(
                            text = timeText,
                            style = AppTypography.nameTypography().copy(color = AppColors2.timeColor()),
                        )
                    }
                }
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = 20.dp,
                    vertical = 10.dp,
                ),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The 20dp minimum width keeps names aligned for one-digit quantities. A wider label
            // such as "1/3" grows the box and pushes the name right.
            Box(
                modifier = Modifier
                    .widthIn(min = 20.dp)
                    .height(20.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = quantityText, style = AppTypography.priceTypography().copy(
                        color = AppColors2.priceColor(),
                    )
                )
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the name all width left after the price, so the price stays
                    // right-aligned. Long names are cut to two lines with an ellipsis.
                    Text(
                        text = nameText,
                        style = AppTypography.priceTypography().copy(
                            color = AppColors2.priceColor(),
                        ), modifier = Modifier
                            .weight(1.0f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    Text(
                        text = priceText, style = AppTypography.priceTypography().copy(
                            color = AppColors2.priceColor(),
                        )
                    )
                }
                // This depends on dualPriceEnable and isCardPrice, so the options text can change when
                // the card price selection changes.
                val selectExtraOptionsText = itemDishesItem.getSelectExtraOptionsShowText(
                    unpaidDishesModel.dualPriceEnable, isCardPrice
                )
                // Options text appears only when non-empty. Each tap switches maxLines between 2
                // and Int.MAX_VALUE, which updates the remembered state and shows either the
                // clipped or the full text.
                if (selectExtraOptionsText.isNotEmpty()) {
                    Text(
                        text = selectExtraOptionsText,
                        modifier = Modifier.fillMaxWidth().clickableNoIndication {
                            maxLines = if (maxLines == 2) {
                                Int.MAX_VALUE
                            } else {
                                2
                            }
                        },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = maxLines,
                        style = AppTypography.extraTypography().copy(color = AppColors.discountColor())
                    )
                }
                if (specialDiscount != null) {
                    // When config or tax_setting is missing this is false, and the plain amount is
                    // used instead of totalAmount.
                    val isInclusiveTax =
                        billViewModel.configState.value?.tax_setting?.is_dishes_inclusive_tax.orFalse()
                    // In the bar tab pre-auth path the stored discount amount is shown as is, and
                    // the row takes no taps.
                    if (isBarTabPreAuthPaying) {
                        PriceRow(
                            modifier = Modifier.fillMaxWidth(),
                            title = stringResource(id = R.string.pay_discount_name, specialDiscount.name),
                            textColor = AppColors.discountColor(),
                            amount = if (isInclusiveTax) specialDiscount.totalAmount else specialDiscount.amount,
                            operator = "-",
                            onClick = null
                        )
                    } else {
                        val discountAmount =
                            if (isInclusiveTax) specialDiscount.totalAmount else specialDiscount.amount
                        PriceRow(
                            modifier = Modifier.fillMaxWidth(),
                            title = stringResource(id = R.string.pay_discount_name, specialDiscount.name),
                            textColor = AppColors.discountColor(),
                            amount = if (billStatus == "paid") {
                                discountAmount
                            } else {
                                listOf(unpaidDishesModel).calcTotalSpecialDiscount(
                                    isInclusiveTax,
                                    billViewModel.isCardPriceSelected()
                                )
                            },
                            operator = "-",
                            onClick = if (billStatus == "created") {
                                {
                                    // Only a "created" bill makes the row tappable. Tapping hands
                                    // just this dish to SpecialDiscountViewModel to begin
                                    // selection.
                                    specialDiscountViewModel.beginDishSelection(listOf(unpaidDishesModel))
                                }
                            } else null
                        )
                    }
                }
            }
        }
    }
}
