/*
 * Renders a bill as Compose UI: a header with the table number or pickup code and a dine-in or
 * takeaway badge, a scrolling list of dishes, then a breakdown of fees and the amount payable.
 * BillScreen reads the order detail and the bill order from BillState and turns each dish into a
 * BillItemView. It calls BillBottom only once both values are present, and BillBottom lays out one
 * FeeView row per charge. Every amount is picked through isCardPay(billViewModel), so the whole
 * screen shows one price set, card or non-card. All sizes and font sizes pass through
 * getScaleValue.
 */
package app.checkout.ui3

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.getRate
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.calcSubtotal
import com.fensaren.module_checkout.model.calcTotalSpecialDiscount
import com.fensaren.module_checkout.model.getDishPrice
import com.fensaren.module_checkout.model.getDiscountPrice
import com.fensaren.module_checkout.model.getGratuity
import com.fensaren.module_checkout.model.getPackageFeeByPriceType
import com.fensaren.module_checkout.model.getQuantityString
import com.fensaren.module_checkout.model.getRoundDownPrice
import com.fensaren.module_checkout.model.getSelectUserCouponPrice
import com.fensaren.module_checkout.model.getServiceFee
import com.fensaren.module_checkout.model.getTemporaryChargeList
import com.fensaren.module_checkout.model.getTipsAmount
import com.fensaren.module_checkout.model.getUnpaidAdditionalCostList
import com.fensaren.module_checkout.view_model.BillViewModel
import app.checkout.balance.isCardPay
import app.checkout.balance.payableAmount
import app.common.util.PriceFormatter
import app.common.util.StringHelper
import app.pricing.PaymentChannels
import fee.costWithTaxLabel
import fee.serviceFeeTextFromModel
import theme.AppColors2
import theme.AppShapes
import ui.common.CommonDivider
import kotlin.math.abs

/**
 * Draws one dish row. The name and count share one line, and the price sits in a right-aligned
 * column. The options line, the special-discount line and the notes box each appear only when
 * their string is non-empty, so callers pass "" to hide a part.
 */
@Composable
fun BillItemView(
    image: String,
    dishName: String,
    dishCount: String,
    dishPrice: String,
    ops: String,
    notes: String,
    specialName: String,
    specialDiscount: String
) {
    // Padding is only vertical, so the row spans the width the caller gives it. BillScreen already
    // insets the list by 40 on each side.
    Row(
        Modifier
            .padding(
                start = 0.dp,
                top = getScaleValue(20).dp,
                end = 0.dp,
                bottom = getScaleValue(18).dp
            )
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The weight lets this column take the whole row width left after the padding, and every
        // text line below stacks inside it.
        Column(
            modifier = Modifier
                .weight(1f)
        ) {

            Row {
                // Two spans in one Text keep the name and count on the same line but give the
                // count the accent colour. For example, dishName "Rice" and dishCount "2" render
                // as "Rice ×2", with " ×2" in the accent colour.
                Text(
                    buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(
                                color = AppColors2.textPrimary,
                                fontSize = getScaleValue(16).sp,
                                fontWeight = FontWeight.W600
                            )
                        ) {
                            append(dishName)
                        }
                        withStyle(
                            style = SpanStyle(
                                color = AppColors2.accent,
                                fontSize = getScaleValue(16).sp,
                                fontWeight = FontWeight.W600
                            )
                        ) {
                            append(" ×" + dishCount)
                        }
                    },
                    modifier = Modifier.weight(1f)
                )

                // The fixed 180-wide, end-aligned box keeps prices in one straight column on every
                // row, whatever the dish name length. The name text takes the remaining width
                // through its weight.
                Text(
                    text = dishPrice,
                    modifier = Modifier.width(getScaleValue(180).dp),
                    style = TextStyle(
                        color = AppColors2.textPrimary,
                        fontSize = getScaleValue(24).sp,
                        fontWeight = FontWeight.W600,
                    ),
                    textAlign = TextAlign.End
                )
            }
            // BillScreen builds ops from the spec name and the extra options and needings, joined
            // by " / ". A dish with none of them gets no options line.
            if (ops.isNotEmpty()) {
                Text(
                    text = ops,
                    modifier = Modifier.padding(
                        start = 0.dp,
                        top = getScaleValue(10).dp,
                        end = 0.dp,
                        bottom = 0.dp
                    ),
                    style = TextStyle(
                        color = AppColors2.textSecondary,
                        fontSize = getScaleValue(16).sp,
                        fontWeight = FontWeight.W400
                    )
                )
            }
            // Only specialDiscount decides whether this row shows. BillScreen always passes a
            // specialName built from a string resource, even when there is no discount, so the
            // name alone would never hide the row.
            if (specialDiscount.isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // SpaceBetween puts the discount name at the start and the amount at the end
                    // of the same line.
                    Text(
                        text = specialName,
                        modifier = Modifier.padding(
                            start = 0.dp,
                            top = getScaleValue(10).dp,
                            end = 0.dp,
                            bottom = 0.dp
                        ),
                        style = TextStyle(
                            color = AppColors2.textSecondary,
                            fontSize = getScaleValue(16).sp,
                            fontWeight = FontWeight.W400
                        )
                    )
                    Text(
                        text = specialDiscount,
                        modifier = Modifier.padding(
                            start = 0.dp,
                            top = getScaleValue(10).dp,
                            end = 0.dp,
                            bottom = 0.dp
                        ),
                        style = TextStyle(
                            color = AppColors2.textSecondary,
                            fontSize = getScaleValue(16).sp,
                            fontWeight = FontWeight.W400
                        )
                    )
                }

            }
            // The background sits between two padding modifiers. The first padding becomes the gap
            // above the box, and the second becomes the inner padding of the card. The note is cut
            // to one line with an ellipsis.
            if (notes.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .padding(
                            start = 0.dp,
                            top = getScaleValue(10).dp,
                            end = 0.dp,
                            bottom = 0.dp
                        )
                        .heightIn(min = getScaleValue(40).dp)
                        .fillMaxWidth()
                        .background(AppColors2.cardBackground, AppShapes.card)
                        .padding(
                            horizontal = getScaleValue(12).dp,
                            vertical = getScaleValue(6).dp
                        ),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Text(
                        text = notes,
                        style = TextStyle(
                            color = AppColors2.textPrimary,
                            fontSize = getScaleValue(16).sp,
                            fontWeight = FontWeight.W400
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * Draws one label and amount line of the fee breakdown. The label takes all free width through its
 * weight, so long labels wrap while the amount stays at the end in a heavier weight. The 40
 * horizontal padding matches the header and list insets.
 */
@Composable
fun FeeView(
    name: String,
    fee: String
) {
    Row(
        Modifier
            .padding(
                horizontal = getScaleValue(40).dp
            )
            .fillMaxWidth()
            .wrapContentWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {

        Text(
            text = name,
            modifier = Modifier.weight(1f),
            style = TextStyle(
                color = AppColors2.textPrimary,
                fontSize = getScaleValue(16).sp,
                fontWeight = FontWeight.W400
            )
        )
        Text(
            text = fee,
            style = TextStyle(
                color = AppColors2.textPrimary,
                fontSize = getScaleValue(16).sp,
                fontWeight = FontWeight.W600

            )
        )
    }
}

/**
 * Lays out the whole bill vertically: the header row, a divider, the dish list filling the
 * leftover height, then the fee section. It reads both states directly, so it recomposes when
 * either changes.
 */
@Composable
fun BillScreen(
    billViewModel: BillViewModel,
    state: BillState
) {
    Column(
        Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header is 88 tall. It holds the meal-number label, the table and pickup text, a
        // flexible gap, and the order-type badge at the end.
        Row(
            modifier = Modifier
                .padding(
                    horizontal = getScaleValue(40).dp
                )
                .fillMaxWidth()
                .height(getScaleValue(88).dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // s collects the header text. It starts with the table number, if there is one, then
            // appends the pickup code. For example, table "A3" with pickup "12" gives "A3/#12", no
            // table with pickup "12" gives "#12", and neither gives "".
            var s: String = ""
            state.orderDetailState.value?.table?.table_num?.let {
                if (it.isNotEmpty()) {
                    s = it
                }
            }
            // The prefixed string is built before the null check, but it is only used below when
            // pickUpCode is non-null and non-empty.
            val pickupCodeString = "#" + state.orderDetailState.value?.pickUpCode
            // Spaces are removed from the localized label and a colon is added, so the label reads
            // as one token before the number.
            val mealNumberString =
                stringResource(R.string.delivery_list_meal_number).replace(" ", "") + ":"

            Text(
                text = mealNumberString,
                style = TextStyle(
                    color = AppColors2.title,
                    fontSize = getScaleValue(32).sp,
                    fontWeight = FontWeight.W500
                )
            )

            // The slash appears only when a table number was found first.
            state.orderDetailState.value?.pickUpCode?.let {
                if (it.isNotEmpty()) {
                    if (s.isNotEmpty())
                        s = s + "/" + pickupCodeString
                    else {
                        s = pickupCodeString
                    }
                }
            }

            Text(
                text = s,
                style = TextStyle(
                    color = AppColors2.textPrimary,
                    fontSize = getScaleValue(32).sp,
                    fontWeight = FontWeight.W500
                )
            )

            // The weighted spacer pushes the badge to the end of the header, whatever the length
            // of the text.
            Spacer(modifier = Modifier.weight(1f))

            Row(
                Modifier
                    .border(
                        width = 2.dp,
                        color = AppColors2.divider,
                        shape = RoundedCornerShape(getScaleValue(26).dp)
                    )
                    .width(getScaleValue(172).dp)
                    .height(getScaleValue(54).dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Only orderType "in-store" picks the dine-in icon. Any other value, including
                // null before the detail loads, shows takeaway. The text below uses the same test,
                // so the icon and the label always match.
                Image(
                    painter = painterResource(
                        id = if (state.orderDetailState.value?.orderType == "in-store") R.drawable.ic_cds_dine_in else R.drawable.ic_cds_takeaway
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(getScaleValue(32).dp),
                    contentScale = ContentScale.Crop
                )

                Text(
                    text = if (state.orderDetailState.value?.orderType == "in-store") stringResource(
                        R.string.print_dine_in
                    ) else stringResource(R.string.print_takeaway),
                    modifier = Modifier.padding(
                        start = getScaleValue(8).dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = 0.dp
                    ),
                    style = TextStyle(
                        color = AppColors2.textSecondary,
                        fontSize = getScaleValue(24).sp,
                        fontWeight = FontWeight.W500
                    )
                )
            }
        }
        CommonDivider(
            color = AppColors2.divider
        )

        // The weight gives the list all height that the header and the fee section do not use, so
        // the fees stay pinned below and only the dishes scroll.
        LazyColumn(
            Modifier
                .padding(
                    start = getScaleValue(40).dp,
                    end = getScaleValue(40).dp
                )
                .weight(1f)
        ) {

            // Each dish adds two lazy items, its row and a 26-tall spacer. When the bill order is
            // null, the list is empty.
            state.billOrderState.value?.dishList?.forEach { item ->
                item {
                    // The first image URL is used when the list exists and is non-empty; otherwise
                    // the value is "".
                    val image =
                        if (!item.dishesItem.imgs.isNullOrEmpty()) item.dishesItem.imgs!![0] else ""
                    // The dish price follows the card or non-card price set, like every amount in
                    // BillBottom.
                    val dishPrice =
                        PriceFormatter.formatWithCurrency(getDishPrice(item, isCardPay(billViewModel)))
                    // A spec name that is blank or a default label is skipped. For example, spec
                    // "Large" with options "Ice" and "Less sugar" gives "Large / Ice / Less
                    // sugar"; with a default spec it gives "Ice / Less sugar".
                    var specList: StringBuilder = StringBuilder()
                    if (!StringHelper.isDefaultLabel(item.dishesItem.spec.name) && item.dishesItem.spec.name.isNotBlank()) {
                        specList.append(item.dishesItem.spec.name)
                    }
                    // " / " goes before every entry except the first one of the whole line.
                    item.dishesItem.extraOptions?.forEachIndexed { index, extraOptions ->
                        if (specList.isNotEmpty()) {
                            specList.append(" / ")
                        }
                        specList.append(extraOptions.name)
                    }

                    // Extra needings are appended after the extra options under the same separator
                    // rule, so they continue the same line.
                    item.dishesItem.extraNeedings?.forEachIndexed { index, extraOptions ->
                        if (specList.isNotEmpty()) {
                            specList.append(" / ")
                        }
                        specList.append(extraOptions.name)
                    }


                    // Wrapping the single dish in a list reuses the bill-level special-discount
                    // sum for this one dish. The inclusive-tax flag counts as false while the bill
                    // state is null.
                    val specialTotalDiscount = calcTotalSpecialDiscount(
                        listOf(item),
                        state.billOrderState.value?.isDishesInclusiveTax == true,
                        isCardPay(billViewModel)
                    )

                    val dishName = item.dishesItem.spuName
                    val dishCount = getQuantityString(item)
                    val ops = specList.toString()
                    // The name is always resolved, with "" as the format argument when the dish
                    // has no special discount.
                    val specialName =
                        stringResource(R.string.pay_discount_name, item.special_discount.value?.name ?: "")
                    // Any non-zero total shows, and "-" is placed before the formatted value. For
                    // example, 150 becomes "-" followed by 150 as formatted by PriceFormatter.
                    // Zero gives "", which hides the discount row in BillItemView.
                    val specialDiscount =
                        if (specialTotalDiscount != 0L) "-" + PriceFormatter.formatWithCurrency(specialTotalDiscount) else ""
                    BillItemView(
                        image = image,
                        dishName = "$dishName",
                        dishCount = "$dishCount",
                        dishPrice = dishPrice,
                        ops = ops,
                        notes = "",
                        specialName = specialName,
                        specialDiscount = specialDiscount
                    )

                }
                item {
                    Spacer(modifier = Modifier.height(getScaleValue(26).dp))
                }
            }
        }

        // The fee section and the payable total are left out until both the bill order and the
        // order detail are non-null.
        if (state.billOrderState.value != null && state.orderDetailState.value != null) {
            BillBottom(billViewModel, state.orderDetailState.value!!, state.billOrderState.value!!)
        }

    }
}


/**
 * Emits fee rows straight into the caller's Column, in a fixed order. The order is subtotal,
 * discount, additional costs, temporary charges, tax, service fee, gratuity, package fee, tips,
 * coupon, round-down, a divider, then the payable row. Each row after the subtotal has an 8-tall
 * spacer above it, so hidden rows leave no gap.
 */
@Composable
fun BillBottom(
    billViewModel: BillViewModel,
    orderDetail: OrderDetailModel,
    item: BillOrderModel
) {
    // The flag is computed once and passed to every amount getter below, so all rows come from the
    // same price set.
    val isCardPay = isCardPay(billViewModel)
    // The subtotal row is always shown, even when it is zero.
    FeeView(
        stringResource(R.string.print_report_sub_total),
        PriceFormatter.formatWithCurrency(calcSubtotal(item = item, isCardPay))
    )
    // The discount row shows only for a positive discount, and the value is printed as formatted,
    // with no sign added here.
    if (item.getDiscountPrice(isCardPay).value > 0) {
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        FeeView(
            stringResource(R.string.bill_discount),
            PriceFormatter.formatWithCurrency(item.getDiscountPrice(isCardPay).value)
        )

    }

    // Each unpaid additional cost gets its own row. When a cost has no tax, its rate and name are
    // passed as "" with hasTax false, so costWithTaxLabel can leave the tax part out of the label.
    item.getUnpaidAdditionalCostList(isCardPay).forEach { additionalCost ->
        val isTaxable = billViewModel.taxInclusive.value
        val hasTax = additionalCost.tax != null
        val taxRate = additionalCost.tax?.rate ?: ""
        val taxName = additionalCost.tax?.name ?: ""

        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        FeeView(
            costWithTaxLabel(
                isTaxable = isTaxable,
                hasTax = hasTax,
                taxRate = taxRate,
                taxName = taxName,
                baseName = additionalCost.name.value
            ),
            PriceFormatter.formatWithCurrency(additionalCost.amount.value)
        )
    }

    // Temporary charges are listed as returned, with no zero filter, so a zero amount still gets a
    // row.
    item.getTemporaryChargeList(isCardPay).forEach { temporaryCharge ->
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        FeeView(
            temporaryCharge.name,
            PriceFormatter.formatWithCurrency(temporaryCharge.amount)
        )
    }

    // When taxInclusive is on and per-tax entries exist, each entry gets its own row. Otherwise
    // the else branch may show one combined dish-tax row. The two paths never both render.
    if (billViewModel.taxInclusive.value && item.calcTaxModelList.isNotEmpty()) {
        item.calcTaxModelList.forEach { taxList ->
            val taxText = StringBuilder().append(taxList?.taxName).append("(")
                .append(taxList?.taxRate?.let { if (it.toInt().toDouble() == it) it.toInt() else it }).append("%)").toString()

            // The card amount or the plain amount is chosen by the same flag as the other rows. A
            // null entry or a null amount counts as 0.
            val taxAmount: Long = if (isCardPay) {
                taxList?.cardTaxAmount ?: 0L

            } else {
                taxList?.taxAmount ?: 0L
            }
            Spacer(modifier = Modifier.height(getScaleValue(8).dp))
            FeeView(
                taxText,
                PriceFormatter.formatWithCurrency(taxAmount)
            )
        }

    } else {
        // The combined tax row is skipped only when the dishes are marked tax-inclusive and
        // taxInclusive is off. A null isDishesInclusiveTax counts as not inclusive, so the row can
        // show.
        if (item.isDishesInclusiveTax != true || billViewModel.taxInclusive.value) {
            val dishTax = if (isCardPay) item.dishTaxCard else item.dishTax
            if (dishTax.value > 0) {
                Spacer(modifier = Modifier.height(getScaleValue(8).dp))
                FeeView(
                    item.dishTaxName.takeIf { !it.isNullOrBlank() } ?: stringResource(R.string.common_tax),
                    PriceFormatter.formatWithCurrency(dishTax.value),
                )
            }
        }
    }

    // The service-fee label takes its taxable flag from the payment config. It takes the tax rate
    // and name from the unpaid service fee on the order detail, or "" when they are absent.
    if (getServiceFee(item, isCardPay).value > 0) {
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        FeeView(
            serviceFeeTextFromModel(
                billViewModel.paymentConfig.value?.service_fee?.is_taxable == true,
                orderDetail.payment?.offline_payment?.unpaid_service_fee?.tax?.rate ?: "",
                orderDetail.payment?.offline_payment?.unpaid_service_fee?.tax?.name ?: "",
                billViewModel.paymentConfig.value?.service_fee
            ),
            PriceFormatter.formatWithCurrency(getServiceFee(item, isCardPay).value)
        )
    }

    // Gratuity
    if (item.getGratuity(isCardPay).value > 0) {
        // The gratuity rate text comes from the gratuity calculation method through getRate and is
        // appended directly to the label. A missing method or an empty result adds nothing.
        val rate = item.bill?.fare?.gratuity?.cal_method?.let {
            getRate(it)
        }.let {
            if (it?.isNotEmpty() == true) {
                it
            } else {
                ""
            }
        }
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        FeeView(
            stringResource(R.string.new_print_gratuity_amount) + rate,
            PriceFormatter.formatWithCurrency(item.getGratuity(isCardPay).value)
        )
    }

    // Package Fee
    if (item.getPackageFeeByPriceType(isCardPay) > 0) {
        // The package fee getter returns a plain number rather than a wrapper with .value, and it
        // is shown only when positive.
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        FeeView(
            stringResource(R.string.print_packing_fee),
            PriceFormatter.formatWithCurrency(item.getPackageFeeByPriceType(isCardPay))
        )
    }

    // The tips row shows only for a positive amount in the chosen price set.
    if (item.getTipsAmount(isCardPay).value > 0) {
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        FeeView(
            stringResource(R.string.tips_xiaofei),
            PriceFormatter.formatWithCurrency(item.getTipsAmount(isCardPay).value)
        )
    }

    // The coupon row shows whenever a coupon is selected, even if its price resolves to zero. The
    // label comes from the view model, and the amount has "-" placed before it.
    item.selectUserCoupon?.value?.let {
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        FeeView(
            billViewModel.couponLabel(it),
            "-" + PriceFormatter.formatWithCurrency(item.getSelectUserCouponPrice(isCardPay).value)
        )
    }

    // abs lets both positive and negative round-down values show, and each is printed with its own
    // sign. Only exactly zero hides the row.
    if (abs(item.getRoundDownPrice(isCardPay).value) > 0) {
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        FeeView(
            stringResource(R.string.checkout_round_down),
            PriceFormatter.formatWithCurrency(item.getRoundDownPrice(isCardPay).value)
        )
    }

    Spacer(modifier = Modifier.height(getScaleValue(8).dp))

    CommonDivider(
        color = AppColors2.divider
    )

    // The payable label depends on the user's country, and the amount comes from
    // billViewModel.payableAmount(), not from adding up the rows shown above.
    Row(
        modifier = Modifier
            .padding(
                horizontal = getScaleValue(40).dp
            )
            .fillMaxWidth()
            .height(getScaleValue(88).dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {

        Text(
            text = PaymentChannels.getPayableLabel(billViewModel.user?.country),
            style = TextStyle(
                color = AppColors2.textPrimary,
                fontSize = getScaleValue(36).sp,
                fontWeight = FontWeight.W600
            )
        )

        Text(
            text = PriceFormatter.formatWithCurrency(billViewModel.payableAmount()),
            style = TextStyle(
                color = AppColors2.textPrimary,
                fontSize = getScaleValue(36).sp,
                fontWeight = FontWeight.W600
            )
        )
    }
}
