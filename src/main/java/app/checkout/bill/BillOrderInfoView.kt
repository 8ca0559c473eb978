/*
 * Renders a checkout bill's information area with Jetpack Compose: the unpaid dish list on top, a
 * fee breakdown with the payable total below it, and a paid stamp over bills that are paid.
 * BillInfoPage chooses one of four fee panels from two switches: whether the bill's fare version
 * is "v2", and whether the order detail reports a bar-tab pre-authorisation payment. The two
 * regular panels read their amounts from the BillOrderModel, pairing each cash amount with a card
 * amount and passing the view model's card-price choice as the highlight flag. The two bar-tab
 * panels read most amounts from the order detail's bar_tab_info checkout info and pass no card
 * amounts. Each panel owns a remembered expanded flag that its ExpandArrow toggles; collapsing
 * hides the fee rows, but the total row stays visible.
 */
package app.checkout.bill

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.data.crm.model.getName
import com.fensaren.data.order.model.detail_v2.TaxModel
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.order.model.detail_v2.getRate
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.AdditionalCostModel
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.model.calcSubtotal
import com.fensaren.module_checkout.model.getDualPriceEnable
import com.fensaren.module_checkout.ui.view.BillInfoAreaDishInfoView
import com.fensaren.module_checkout.view_model.BillViewModel

import app.billinfo.UnpaidAdditionalCostView
import app.pricing.PaymentChannels
import util.isTrue
import fee.serviceFeeLabel
import fee.serviceFeeTextFromModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import kotlin.math.abs

/**
 * Stacks the dish list above one fee panel, and can overlay a paid stamp on both. The fee panel
 * appears only when the view model holds a checkout detail. Which panel appears depends on the
 * fare version and on the bar-tab state of the order detail, so changing either of those states
 * switches panels on the next recomposition.
 */
@Composable
fun BillInfoPage(
    enable: Boolean = true,
    item: BillOrderModel,
    dishMap: Map<String, List<UnpaidDishesModel>>,
    viewModel: BillViewModel,
    showDetail: Boolean
) {
    // A Box is used here, and not a plain Column, so that the paid stamp drawn later can sit on
    // top of the column instead of taking space in it.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // In a Column, weighted children are measured after unweighted ones. With weight(1f),
            // the dish list therefore takes whatever height the fee panel leaves, and the panel
            // keeps its natural height at the bottom. A null bill status is passed on as
            // "created".
            BillInfoAreaDishInfoView(
                isShowSeatNumber = showDetail,
                modifier = Modifier.weight(1f),
                dishMap = dishMap,
                billStatus = item.status ?: "created",
            )

            // The checkout detail of the order only gates whether any fee panel appears. Its value
            // is not read here; the panels read item and the view model directly.
            viewModel.checkoutDetailState.value?.let {
                // Only the exact string "v2" selects a V2 panel. Any other version, or a null
                // bill, fare or version, falls through to a V1 panel.
                if (item.bill?.fare?.version == "v2") {
                    // barTabPreAuthPaying switches to the bar-tab panels. Those panels take
                    // subtotal, discount, tax, fees and total from the tab's checkout info instead
                    // of from the bill model.
                    if (viewModel.orderDetailState.value.barTabPreAuthPaying()) {
                        BillInfoFeeV2BarTabPreAuthPaidView(item, viewModel)
                    } else {
                        BillInfoFeeV2View(item, viewModel)
                    }
                } else {
                    // The same bar-tab test as the V2 branch, so the pre-auth case is handled for
                    // both fare versions.
                    if (viewModel.orderDetailState.value.barTabPreAuthPaying()) {
                        BillInfoFeeV1BarTabPreAuthPaidView(item, viewModel)
                    } else {
                        BillInfoFeeV1View(item, viewModel)
                    }
                }

            }
        }
        // isPaid gates the stamp. The stamp is aligned TopCenter and pushed 168dp down, and it has
        // no content description, so accessibility services skip it.
        if (item.isPaid) {
            Image(
                painter = painterResource(R.drawable.ic_seat_checkout_paid),
                null,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 168.dp)
            )
        }
    }
}

/**
 * Shows the V1 fee breakdown from the bill model. Most rows pass both a cash amount and a card
 * amount, and calcFlag tells the row which one the view model currently selects. Rows that let the
 * user act on them (discount, coupon, temporary charges) get a tap action only while the bill
 * status is "created". In any other status they get null, so a finished bill cannot be edited from
 * here.
 */
@Composable
fun BillInfoFeeV1View(
    item: BillOrderModel,
    billViewModel: BillViewModel
) {
    // Both subtotals are computed on every recomposition, so any change to the model's dishes is
    // reflected at once.
    val dishSubtotal = item.calcSubtotal()
    val dishSubtotalCard = item.calcSubtotal(isCardPrice = true)
    // Card mode drives three things: the highlight flag for every dual-amount row, which payable
    // the single-total row shows, and which side the dual price view highlights.
    val isCardMode = billViewModel.isCardPriceSelected()
    // Despite its name, this holds the card payable in card mode. For example, with payable 1000
    // and payableCard 1040, card mode shows 1040. It is read only by the single-total branch
    // below.
    val totalCash = if (isCardMode) item.payableCard.value else item.payable.value
    // The flag starts true, so the panel opens expanded. It survives recompositions but resets
    // whenever this panel leaves the composition, for example when BillInfoPage switches to
    // another panel variant.
    val expanded = remember { mutableStateOf(true) }
    // The Box lets ExpandArrow, emitted after the Column, draw over the top of the panel at
    // TopCenter.
    Box(modifier = Modifier
        .wrapContentSize()
        .background(color = Color.White)) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This 16dp white gap is where the arrow's 32dp tab image starts. The image is tinted
            // with the fee-area colour, so its lower part blends into the shaded column below and
            // looks like a tab.
            Spacer(modifier = Modifier.height(16.dp))
            // The modifier order puts the background and padding outside the scroll. The content
            // scrolls inside a fixed padded frame, and spacedBy(8.dp) separates every row,
            // including the total row.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.FeeAreaBackground)
                    .padding(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Only the fee rows and the divider are inside this test. The total Row below is
                // always shown, so a collapsed panel still shows what is payable.
                if (expanded.value) {
                    // subtotal
                    BillOrderFeeInfoView(
                        calcFlag =isCardMode,
                        title = stringResource(R.string.print_sub_total),
                        cashAmount = dishSubtotal,
                        cardAmount = dishSubtotalCard
                    )
                    // discount
                    if (item.isPaid && item.cashDiscountTotal.value > 0) {
                        // The guard already requires a positive cashDiscountTotal, so the prefix
                        // always resolves to "-" here and abs leaves the value unchanged. The row
                        // passes no card amount.
                        BillOrderFeeInfoView(
                            title = stringResource(R.string.cash_discount),
                            cashAmount = abs(item.cashDiscountTotal.value),
                            prefix = if (item.cashDiscountTotal.value > 0) "-" else "+"
                        )
                    }
                    // The order discount row has no amount guard, so it is shown even when the
                    // discount is zero. Tapping it while the bill is "created" sets
                    // discountDialogVisible, and whatever observes that state opens the discount
                    // dialog.
                    BillOrderFeeInfoView(
                        title = stringResource(R.string.pay_order_discount),
                        cashAmount = item.discountPrice.value,
                        cardAmount = item.discountPriceCard.value,
                        prefix = "-",
                        calcFlag =isCardMode,
                        onCheckedAction = if (item.status == "created") {
                            { billViewModel.discountDialogVisible.value = true }
                        } else null
                    )
                    // The coupon row appears only when a coupon is selected. Editing also requires
                    // the order's origin to be outside "applet" and "online_ordering". If
                    // orderDetail is null the origin is null, and null is not in that list, so
                    // editing is allowed.
                    val userCoupon = item.selectUserCoupon?.value
                    if (userCoupon != null) {
                        BillOrderFeeInfoView(
                            title = userCoupon.getName(),
                            cashAmount = item.selectUserCouponPrice.value,
                            cardAmount = item.selectUserCouponPriceCard.value,
                            prefix = "-",
                            calcFlag =isCardMode,
                            onCheckedAction = if (item.status == "created" && billViewModel.orderDetail?.origin !in listOf("applet", "online_ordering")) {
                                { billViewModel.showCouponDialog(coupon = null) }
                            } else null
                        )
                    }
                    // tax
                    if (!billViewModel.configState.value?.tax_setting?.is_dishes_inclusive_tax.isTrue() && item.dishTax.value > 0) {
                        // The tax row is skipped when the config's is_dishes_inclusive_tax passes
                        // isTrue, or when the dish tax is not positive. A null or blank
                        // dishTaxName falls back to the generic tax string.
                        BillOrderFeeInfoView(
                            title = if (item.dishTaxName.isNullOrBlank()) stringResource(R.string.common_tax) else item.dishTaxName!!,
                            calcFlag =isCardMode,
                            cashAmount = item.dishTax.value,
                            cardAmount = item.dishTaxCard.value
                        )
                    }
                    // service fee
                    val taxInfo =
                        billViewModel.orderDetail?.payment?.offline_payment?.unpaid_service_fee?.tax
                    // The service fee title is built from the config's taxable flag, from the rate
                    // and name of the tax on the order's unpaid offline service fee, and from the
                    // service-fee config itself. A missing rate or name is passed as "".
                    if (item.serviceFee.value > 0) {
                        BillOrderFeeInfoView(
                            title = serviceFeeTextFromModel(
                                billViewModel.configState.value?.service_fee?.is_taxable.isTrue(),
                                taxInfo?.rate ?: "",
                                taxInfo?.name ?: "",
                                billViewModel.configState.value?.service_fee
                            ),
                            calcFlag =isCardMode,
                            cashAmount = item.serviceFee.value,
                            cardAmount = item.serviceFeeCard.value
                        )
                    }
                    // gratuity
                    if (item.gratuity.value > 0) {
                        // The rate text from the gratuity's cal_method is appended to the gratuity
                        // label with no separator. A null or empty result appends nothing, so the
                        // title is then the bare label.
                        val calcMethod =
                            item.bill?.fare?.gratuity?.cal_method?.getRate()
                                ?.takeIf { !it.isEmpty() } ?: ""
                        BillOrderFeeInfoView(
                            title = stringResource(R.string.new_print_gratuity_amount) + calcMethod,
                            calcFlag =isCardMode,
                            cashAmount = item.gratuity.value,
                            cardAmount = item.gratuityCard.value
                        )
                    }
                    // packagefee
                    if (item.packageFee > 0) {
                        // packageFee and packageFeeCard are plain values, not state, so this row
                        // updates only when something else triggers a recomposition.
                        BillOrderFeeInfoView(
                            title = stringResource(R.string.print_packing_fee),
                            cashAmount = item.packageFee,
                            cardAmount = item.packageFeeCard,
                            calcFlag = isCardMode
                        )
                    }

                    //deliveryFee
                    billViewModel.checkoutDetailState.value?.fare?.delivery_fee?.toLong()?.let { deliveryFee ->
                        if (deliveryFee > 0) {
                            // The delivery fee comes from the checkout detail's fare, not from the
                            // bill. It is skipped when missing or not positive, and it is shown
                            // with a cash amount only.
                            BillOrderFeeInfoView(
                                title = stringResource(R.string.print_delivery_fee),
                                cashAmount = deliveryFee
                            )
                        }
                    }
                    // temporaryCharge
                    item.temporaryChargeList?.forEachIndexed { index, temporaryCharge ->
                        BillOrderFeeInfoView(
                            title = temporaryCharge.type,
                            cashAmount = temporaryCharge.price,
                            cardAmount = item.temporaryChargeListCard?.getOrNull(index)?.price,
                            calcFlag =isCardMode,
                            onCheckedAction = if (item.status == "created") {
                                { billViewModel.removeTemporaryCharge(item, index) }
                            } else null
                        )
                    }

                    // unpaidAdditionalCostList
                    item.unpaidAdditionalCostList.value.forEachIndexed { index, unpaidAdditionalCost ->
                        UnpaidAdditionalCostView(
                            showRate = false,
                            additionalCostModel = unpaidAdditionalCost,
                            alternateCostModel = item.unpaidAdditionalCostListCard.value.getOrNull(index),
                            highlight = isCardMode
                        )
                    }

                    // roundDownPrice
                    if (item.status == "paid") {
                        // This row tests status "paid" directly, not isPaid. Each side gets its
                        // own sign from its own value: positive shows "-" and zero or negative
                        // shows "+", while abs strips the sign. For example, a cash round-down of
                        // -3 is shown as 3 with "+".
                        BillOrderFeeInfoView(
                            title = stringResource(R.string.checkout_round_down),
                            cashAmount = abs(item.roundDownPrice.value),
                            cardAmount = abs(item.roundDownPriceCard.value),
                            prefix = if (item.roundDownPrice.value > 0) "-" else "+",
                            postfix = if (item.roundDownPriceCard.value > 0) "-" else "+",
                            calcFlag = isCardMode,
                        )
                    }

                    // The divider is inside the expanded block, so it disappears together with the
                    // rows and the total row sits alone when the panel is collapsed.
                    CommonDivider(modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp), color = AppColors.dividerColor)
                }
                // Bottom alignment keeps the label and the amount on one baseline region even when
                // the two texts differ in height.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // The dual cash/card view needs both dual pricing on the view model's current
                    // bill and a positive card payable. If either is missing, a single total is
                    // shown. Note that the dual-price setting is read from currentBill(), not from
                    // item.
                    if (billViewModel.currentBill().getDualPriceEnable() && item.payableCard.value > 0) {
                        // The dual view receives both payables and highlights the selected side.
                        // It does not use totalCash.
                        BillOrderInfoDualPriceView(item.payable.value, item.payableCard.value, isCardMode)
                    } else {
                        // The label is the country-specific payable label followed by the dish
                        // count. For example, three entries in dishList give "<label>(3 <items>)".
                        // A missing user passes "" as the country. weight(1f) pushes the amount to
                        // the end of the row.
                        Text(
                            text = "${PaymentChannels.getPayableLabel(billViewModel.currentUser?.country ?: "")}(${
                                item.dishList.size
                            } ${stringResource(R.string.bill_items)})",
                            modifier = Modifier
                                .weight(1f),
                            style = AppTypography.TotalText.copy(color = Color.White)
                        )
                        // The amount is the payable for the selected mode, formatted with
                        // currency.
                        Text(
                            text = PriceFormatter.formatWithCurrency(totalCash),
                            style = AppTypography.TotalText.copy(color = Color.White)
                        )
                    }

                }
            }

        }
        // The arrow shares this panel's expanded state. Toggling it recomposes the panel and shows
        // or hides the rows above.
        ExpandArrow(expanded)

    }
}

/**
 * Shows the V2 fee breakdown. Its structure matches V1, with these differences: a pre-tax product
 * amount sub-row for tax-inclusive dishes, a discount title taken from the model, coupon editing
 * that ignores the order origin and first flags the coupon as being edited, a service fee title
 * from the model or the config, rates shown on additional costs, and per-tax rows listed after the
 * fees instead of one tax row before them.
 */
@Composable
fun BillInfoFeeV2View(
    item: BillOrderModel,
    billViewModel: BillViewModel
) {
    val dishSubtotal = item.calcSubtotal()
    val dishSubtotalCard = item.calcSubtotal(isCardPrice = true)
    // Card mode has the same role as in V1: the highlight flag for every row and the choice of
    // payable in the single-total branch.
    val isCardMode = billViewModel.isCardPriceSelected()
    val totalCash = if (isCardMode) item.payableCard.value else item.payable.value
    // The flag is remembered per panel and starts expanded, just like the V1 panel.
    val expanded = remember { mutableStateOf(true) }
    Box(modifier = Modifier
        .wrapContentSize()
        .background(color = Color.White)) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.FeeAreaBackground)
                    .padding(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // As in V1, only the breakdown rows and the divider collapse, and the total row
                // always stays visible.
                if (expanded.value) {
                    // subtotal
                    BillOrderFeeInfoView(
                        title = stringResource(R.string.print_sub_total),
                        cashAmount = dishSubtotal,
                        cardAmount = dishSubtotalCard,
                        calcFlag = isCardMode,
                    )

                    // The comparison with true treats a null isDishesInclusiveTax as false. The
                    // four leading spaces in the title indent this row as a sub-line of the
                    // subtotal. The card amount comes from calcSubtotal(true, true).
                    if ((item.isDishesInclusiveTax == true)) {
                        BillOrderFeeInfoView(
                            title = "    " + stringResource(R.string.new_fee_product_amount),
                            cashAmount = item.calcSubtotal(isBeforeTax = true),
                            cardAmount = item.calcSubtotal(true, true),
                            calcFlag = isCardMode,
                        )
                    }

                    // discount
                    if (item.isPaid && item.cashDiscountTotal.value > 0) {
                        // This cash discount row has the same positive-only guard and cash-only
                        // amount as in V1.
                        BillOrderFeeInfoView(
                            title = stringResource(R.string.cash_discount),
                            cashAmount = abs(item.cashDiscountTotal.value),
                            prefix = if (item.cashDiscountTotal.value > 0) "-" else "+"
                        )
                    }

                    // The discount row is always shown. Its title is the model's
                    // discountPriceName, or "" when that is null. Tapping it while the bill is
                    // "created" raises the discount dialog flag.
                    BillOrderFeeInfoView(
                        title = item.discountPriceName?.value ?: "",
                        cashAmount = item.discountPrice.value,
                        cardAmount = item.discountPriceCard.value,
                        prefix = "-",
                        calcFlag = isCardMode,
                        onCheckedAction = if (item.status == "created") {
                            { billViewModel.discountDialogVisible.value = true }
                        } else null
                    )

                    // userCoupon
                    if (item.selectUserCoupon?.value != null) {
                        // The coupon row appears whenever a coupon is selected. Unlike V1, its tap
                        // action does not depend on the order origin.
                        BillOrderFeeInfoView(
                            title = item.selectUserCoupon?.value.getName(),
                            cashAmount = item.selectUserCouponPrice.value,
                            cardAmount = item.selectUserCouponPriceCard.value,
                            prefix = "-",
                            calcFlag = isCardMode,
                            onCheckedAction = if (item.status == "created") {
                                {
                                    // The editing flag is set before the dialog is requested, so
                                    // it is already true when showCouponDialog runs.
                                    billViewModel.setEditingCoupon(true)
                                    billViewModel.showCouponDialog(coupon = null)
                                }
                            } else null
                        )
                    }

                    // serviceFee
                    if (item.serviceFee.value > 0) {
                        // A non-blank serviceFeeName from the model is used as is. Only when it is
                        // null or blank does the label fall back to one built from the service-fee
                        // config.
                        val serviceFeeName = if (item.serviceFeeName.isNullOrBlank()) {
                            // For "order_amount_ratio" fees, the configured value (or "") fills
                            // the label's format argument. Other fee types use the plain no-tax
                            // label, which takes no argument.
                            if (billViewModel.configState.value?.service_fee?.taken_type == "order_amount_ratio") {
                                stringResource(
                                    R.string.common_service_fee_no_tax_with_radio,
                                    billViewModel.configState.value?.service_fee?.value ?: ""
                                )
                            } else {
                                stringResource(R.string.common_service_fee_no_tax)
                            }
                        } else item.serviceFeeName!!
                        // Amounts come from the bill's service fee pair, just as in V1.
                        BillOrderFeeInfoView(
                            title = serviceFeeName,
                            cashAmount = item.serviceFee.value,
                            cardAmount = item.serviceFeeCard.value,
                            calcFlag = isCardMode
                        )
                    }

                    // gratuity
                    if (item.gratuity.value > 0) {
                        // The gratuity title uses the same rule as V1: the rate text is appended
                        // with no separator, or nothing when it is null or empty.
                        val calcMethod =
                            item.bill?.fare?.gratuity?.cal_method?.getRate()
                                ?.takeIf { !it.isEmpty() } ?: ""
                        BillOrderFeeInfoView(
                            title = stringResource(R.string.new_print_gratuity_amount) + calcMethod,
                            cashAmount = item.gratuity.value,
                            cardAmount = item.gratuityCard.value,
                            calcFlag = isCardMode
                        )
                    }

                    // packagefee
                    if (item.packageFee > 0) {
                        // The package fee row is shown only for a positive fee, with its card
                        // counterpart.
                        BillOrderFeeInfoView(
                            title = stringResource(R.string.print_packing_fee),
                            cashAmount = item.packageFee,
                            cardAmount = item.packageFeeCard,
                            calcFlag = isCardMode,
                        )
                    }

                    //deliveryFee
                    billViewModel.checkoutDetailState.value?.fare?.delivery_fee?.toLong()?.let { deliveryFee ->
                        if (deliveryFee > 0) {
                            // The delivery fee is cash-only and is read from the checkout detail's
                            // fare, just as in V1.
                            BillOrderFeeInfoView(
                                title = stringResource(R.string.print_delivery_fee),
                                cashAmount = deliveryFee
                            )
                        }
                    }

                    // temporaryCharge
                    item.temporaryChargeList?.forEachIndexed { index, temporaryCharge ->
                        BillOrderFeeInfoView(
                            title = temporaryCharge.type,
                            cashAmount = temporaryCharge.price,
                            cardAmount = item.temporaryChargeListCard?.getOrNull(index)?.price,
                            calcFlag = isCardMode,
                            onCheckedAction =  if (item.status == "created") {
                                { billViewModel.removeTemporaryCharge(item, index) }
                            } else null
                        )
                    }

                    // unpaidAdditionalCostList
                    item.unpaidAdditionalCostList.value.forEachIndexed { index, unpaidAdditionalCost ->
                        UnpaidAdditionalCostView(
                            showRate = true,
                            additionalCostModel = unpaidAdditionalCost,
                            alternateCostModel = item.unpaidAdditionalCostListCard.value.getOrNull(index),
                            highlight = isCardMode
                        )
                    }

                    // tax
                    if (item.calcTaxModelList.isNotEmpty().isTrue()) {
                        // Each tax model becomes one row titled "name(rate%)". A whole rate drops
                        // its decimals: 8.0 becomes 8, and since 8 == 8.0 the title reads "8". A
                        // fractional rate keeps them: 8.25 becomes 8, but 8 != 8.25, so takeIf
                        // yields null and the title falls back to "8.25". Missing amounts show as
                        // 0.
                        item.calcTaxModelList.forEach { calcTaxModel ->
                            BillOrderFeeInfoView(
                                title = "${calcTaxModel?.taxName}(${calcTaxModel?.taxRate?.toInt()?.takeIf { calcTaxModel?.taxRate == it.toDouble() } ?: calcTaxModel?.taxRate}%)",
                                cashAmount = calcTaxModel?.taxAmount ?: 0L,
                                cardAmount = calcTaxModel?.cardTaxAmount ?: 0L,
                                calcFlag = isCardMode,
                            )
                        }
                    } else {
                        // With no tax models, a single dish-tax row is shown whenever the dish tax
                        // is positive. Unlike V1, the inclusive-tax config is not checked here.
                        if (item.dishTax.value > 0) {
                            BillOrderFeeInfoView(
                                title = if (item.dishTaxName.isNullOrBlank()) stringResource(R.string.common_tax) else item.dishTaxName!!,
                                cashAmount = item.dishTax.value,
                                cardAmount = item.dishTaxCard.value,
                                calcFlag = isCardMode
                            )
                        }
                    }

                    // roundDownPrice
                    if (item.status == "paid") {
                        // Round-down signs follow the V1 rule: each side gets its sign from its
                        // own value, and the amount is shown without its sign.
                        BillOrderFeeInfoView(
                            title = stringResource(R.string.checkout_round_down),
                            cashAmount = abs(item.roundDownPrice.value),
                            cardAmount = abs(item.roundDownPriceCard.value),
                            prefix = if (item.roundDownPrice.value > 0) "-" else "+",
                            postfix = if (item.roundDownPriceCard.value > 0) "-" else "+",
                            calcFlag = isCardMode,
                        )
                    }

                    CommonDivider(modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp), color = AppColors.dividerColor)
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // The choice between the dual price view and the single total uses the same
                    // test as V1.
                    if (billViewModel.currentBill().getDualPriceEnable() && item.payableCard.value > 0) {
                        BillOrderInfoDualPriceView(item.payable.value, item.payableCard.value, isCardMode)
                    } else {
                        // The count is the size of dishList, which is the same count the V1 panel
                        // shows.
                        Text(
                            text = "${PaymentChannels.getPayableLabel(billViewModel.currentUser?.country ?: "")}(${
                                item.dishList.size
                            } ${stringResource(R.string.bill_items)})",
                            modifier = Modifier
                                .weight(1f),
                            style = AppTypography.TotalText.copy(color = Color.White)
                        )
                        // The total shows the payable for the selected mode.
                        Text(
                            text = PriceFormatter.formatWithCurrency(totalCash),
                            style = AppTypography.TotalText.copy(color = Color.White)
                        )
                    }
                }
            }
        }
        // The toggle is drawn over the top of this panel.
        ExpandArrow(expanded)
    }
}


/**
 * Shows the V1 breakdown for a bar tab that is being paid by pre-authorisation. Amounts come from
 * the order detail's bar_tab_info checkout info, and a missing value is shown as 0. No card
 * amounts, tap actions or dual price view are used. Some rows are still gated by the bill model:
 * tax, service fee and round-down. The discount shows totalDiscountAmount when the current bill is
 * tax-inclusive and discountAmount otherwise.
 */
@Composable
fun BillInfoFeeV1BarTabPreAuthPaidView(
    item: BillOrderModel,
    billViewModel: BillViewModel
) {
    val expanded = remember { mutableStateOf(true) }
    // If the order detail has no bar tab info, every tab-sourced amount below falls back to 0 or
    // to a default title.
    val tabInfo = billViewModel.orderDetailState.value?.bar_tab_info
    // The total row shows the tab's payable_amount, not the bill model's payable.
    val total = tabInfo?.checkout_info?.payable_amount ?: 0L
    Box(modifier = Modifier
        .wrapContentSize()
        .background(color = Color.White)) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.FeeAreaBackground)
                    .padding(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // As in the other panels, collapsing hides the breakdown but leaves the total row
                // in place.
                if (expanded.value) {
                    // subtotal
                    BillOrderFeeInfoView(
                        title = stringResource(R.string.print_sub_total),
                        cashAmount = tabInfo?.checkout_info?.dishes_sub_total ?: 0L
                    )
                    // discount
                    BillOrderFeeInfoView(
                        title = stringResource(R.string.pay_order_discount),
                        cashAmount = if (billViewModel.currentBill()
                                .isDishesInclusiveTax == true
                        ) tabInfo?.checkout_info?.discount_info?.totalDiscountAmount
                            ?: 0L else tabInfo?.checkout_info?.discount_info?.discountAmount
                            ?: 0L,
                        prefix = "-"
                    )
                    // Only the first coupon in the tab's list is shown. A coupon without a name
                    // shows "-", and a coupon without an amount shows 0.
                    val userCoupon = tabInfo?.checkout_info?.coupons?.firstOrNull()
                    if (userCoupon != null) {
                        BillOrderFeeInfoView(
                            title = userCoupon.name ?: "-",
                            cashAmount = userCoupon.amount ?: 0L,
                            prefix = "-"
                        )
                    }
                    // tax
                    if (!billViewModel.configState.value?.tax_setting?.is_dishes_inclusive_tax.isTrue() && item.dishTax.value > 0) {
                        // The visibility of this row depends on the config and the bill's dishTax,
                        // but its title and amount come from the first entry of the tab's
                        // dishes_taxes. A blank or missing name falls back to the generic tax
                        // string.
                        BillOrderFeeInfoView(
                            title = tabInfo?.checkout_info?.dishes_taxes?.firstOrNull()?.name?.takeIf { it.isNotBlank() }
                                ?: stringResource(R.string.common_tax),
                            cashAmount = tabInfo?.checkout_info?.dishes_taxes?.firstOrNull()?.amount ?: 0L
                        )
                    }
                    // service fee
                    if (item.serviceFee.value > 0) {
                        // The service fee row is gated by the bill's service fee, but its amount
                        // and label inputs come from the tab's service fee. The calMethod value is
                        // passed both as the second and as the fifth argument, and a missing value
                        // is passed as "".
                        BillOrderFeeInfoView(
                            title = serviceFeeLabel(
                                tabInfo?.checkout_info?.service_fee?.calMethod?.is_taxable.isTrue(),
                                tabInfo?.checkout_info?.service_fee?.calMethod?.value ?: "",
                                tabInfo?.checkout_info?.service_fee?.name ?: "",
                                tabInfo?.checkout_info?.service_fee?.calMethod?.taken_type ?: "",
                                tabInfo?.checkout_info?.service_fee?.calMethod?.value ?: "",
                                billViewModel.configState.value?.service_fee
                            ),
                            cashAmount = tabInfo?.checkout_info?.service_fee?.amount ?: 0L
                        )
                    }
                    // packagefee
                    if ((tabInfo?.checkout_info?.package_fee ?: 0L) > 0) {
                        // The package fee is shown only when the tab reports a positive
                        // package_fee.
                        BillOrderFeeInfoView(
                            title = stringResource(R.string.print_packing_fee),
                            cashAmount = tabInfo?.checkout_info?.package_fee ?: 0L,
                        )
                    }

                    // temporaryCharge
                    tabInfo?.checkout_info?.additional_charges_list?.forEachIndexed { index, temporaryCharge ->
                        BillOrderFeeInfoView(
                            title = temporaryCharge.name,
                            cashAmount = temporaryCharge.amount,
                        )
                    }

                    // unpaidAdditionalCostList
                    if (tabInfo?.checkout_info?.additional_costs_list?.isNotEmpty().isTrue()) {
                        // Each tab cost is wrapped in a new AdditionalCostModel so it can be drawn
                        // with UnpaidAdditionalCostView. The wrapper gets fresh state holders, a
                        // copy of calMethod and a new TaxModel whose amount defaults to 0. These
                        // objects are not remembered, so they are rebuilt on every recomposition.
                        tabInfo?.checkout_info?.additional_costs_list?.forEachIndexed { index, additionalCostsListModel ->
                            val additionalCostModel = AdditionalCostModel(
                                mutableStateOf(additionalCostsListModel.name),
                                mutableStateOf(additionalCostsListModel.amount),
                                mutableStateOf(false),
                                additionalCostsListModel.calMethod?.copy(),
                                TaxModel(
                                    name = additionalCostsListModel.tax?.name,
                                    rate = additionalCostsListModel.tax?.rate,
                                    amount = additionalCostsListModel.tax?.amount ?: 0L,
                                ),
                                mutableStateOf(null),
                                null
                            )

                            // Rates are shown, and no alternate card model or highlight is passed,
                            // so only the tab amount is drawn.
                            UnpaidAdditionalCostView(
                                showRate = true,
                                additionalCostModel = additionalCostModel,
                            )
                        }
                    }

                    // roundDownTotal
                    if (item.isPaid) {
                        // The round-down row is gated by the bill's isPaid, not by the tab. It
                        // shows the absolute round_down_total and passes no sign prefix.
                        BillOrderFeeInfoView(
                            title = stringResource(R.string.checkout_round_down),
                            cashAmount = abs(tabInfo?.checkout_info?.round_down_total ?: 0L),
                        )
                    }

                    // The divider disappears together with the rows when the panel is collapsed.
                    CommonDivider(modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp), color = AppColors.dividerColor)
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // The item count still comes from the bill model's dishList, while the amount
                    // beside it comes from the tab.
                    Text(
                        text = "${PaymentChannels.getPayableLabel(billViewModel.currentUser?.country ?: "")}(${
                            item.dishList.size
                        } ${stringResource(R.string.bill_items)})",
                        modifier = Modifier
                            .weight(1f),
                        style = AppTypography.TotalText.copy(color = Color.White)
                    )
                    // The tab's payable_amount is shown, or 0 when the tab info is missing.
                    Text(
                        text = PriceFormatter.formatWithCurrency(total),
                        style = AppTypography.TotalText.copy(color = Color.White)
                    )
                }
            }

        }
        // The panel's own expanded state is shared with the arrow.
        ExpandArrow(expanded)
    }
}

/**
 * Shows the V2 breakdown for a bar tab paid by pre-authorisation. It matches the V1 bar-tab panel,
 * with three differences. It adds a pre-tax product sub-row when the bill's dishes are
 * tax-inclusive. Its discount always uses discountAmount. Its tax row is gated only by the bill's
 * positive dishTax, with no config check.
 */
@Composable
fun BillInfoFeeV2BarTabPreAuthPaidView(
    item: BillOrderModel,
    billViewModel: BillViewModel
) {
    // The flag starts expanded and is remembered for as long as this panel stays in the
    // composition.
    val expanded = remember { mutableStateOf(true) }
    val tabInfo = billViewModel.orderDetailState.value?.bar_tab_info
    // As in the V1 bar-tab panel, the total is the tab's payable_amount and defaults to 0.
    val total = tabInfo?.checkout_info?.payable_amount ?: 0L
    Box(modifier = Modifier
        .wrapContentSize()
        .background(color = Color.White)) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.FeeAreaBackground)
                    .padding(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                if (expanded.value) {
                    // subtotal
                    BillOrderFeeInfoView(
                        title = stringResource(R.string.print_sub_total),
                        cashAmount = tabInfo?.checkout_info?.dishes_sub_total ?: 0L
                    )
                    // The excluded-tax amount is read from the bill's fare, not from the tab
                    // checkout info; the indented title marks it as a sub-line of the subtotal.
                    if ((item.isDishesInclusiveTax == true)) {
                        BillOrderFeeInfoView(
                            title = "    " + stringResource(R.string.new_fee_product_amount),
                            cashAmount = item.bill?.fare?.dishes_total_excl_tax ?: 0L,
                        )
                    }
                    // discount
                    BillOrderFeeInfoView(
                        title = stringResource(R.string.pay_order_discount),
                        cashAmount = tabInfo?.checkout_info?.discount_info?.discountAmount ?: 0L,
                        prefix = "-"
                    )
                    // Only the first tab coupon is shown. Its name falls back to "-" and its
                    // amount to 0.
                    val userCoupon = tabInfo?.checkout_info?.coupons?.firstOrNull()
                    if (userCoupon != null) {
                        BillOrderFeeInfoView(
                            title = userCoupon.name ?: "-",
                            cashAmount = userCoupon.amount ?: 0L,
                            prefix = "-"
                        )
                    }
                    // tax
                    if (item.dishTax.value > 0) {
                        // Visibility depends on the bill's dishTax. The title and amount come from
                        // the first tab tax entry, with the generic tax string used for a blank or
                        // missing name.
                        BillOrderFeeInfoView(
                            title = tabInfo?.checkout_info?.dishes_taxes?.firstOrNull()?.name?.takeIf { it.isNotBlank() } ?: stringResource(R.string.common_tax),
                            cashAmount = tabInfo?.checkout_info?.dishes_taxes?.firstOrNull()?.amount ?: 0L
                        )
                    }
                    // service fee
                    if (item.serviceFee.value > 0) {
                        // The service fee label inputs match the V1 bar-tab panel, with the
                        // calMethod value passed twice.
                        BillOrderFeeInfoView(
                            title = serviceFeeLabel(
                                tabInfo?.checkout_info?.service_fee?.calMethod?.is_taxable.isTrue(),
                                tabInfo?.checkout_info?.service_fee?.calMethod?.value ?: "",
                                tabInfo?.checkout_info?.service_fee?.name ?: "",
                                tabInfo?.checkout_info?.service_fee?.calMethod?.taken_type ?: "",
                                tabInfo?.checkout_info?.service_fee?.calMethod?.value ?: "",
                                billViewModel.configState.value?.service_fee
                            ),
                            cashAmount = tabInfo?.checkout_info?.service_fee?.amount ?: 0L
                        )
                    }
                    // packagefee
                    if ((tabInfo?.checkout_info?.package_fee ?: 0L) > 0) {
                        // The package fee row is shown only for a positive tab package_fee.
                        BillOrderFeeInfoView(
                            title = stringResource(R.string.print_packing_fee),
                            cashAmount = tabInfo?.checkout_info?.package_fee ?: 0L,
                        )
                    }

                    // temporaryCharge
                    tabInfo?.checkout_info?.additional_charges_list?.forEachIndexed { index, temporaryCharge ->
                        BillOrderFeeInfoView(
                            title = temporaryCharge.name,
                            cashAmount = temporaryCharge.amount,
                        )
                    }

                    // unpaidAdditionalCostList
                    if (tabInfo?.checkout_info?.additional_costs_list?.isNotEmpty().isTrue()) {
                        // Tab costs are converted into new, unremembered AdditionalCostModel
                        // instances on each recomposition, exactly as in the V1 bar-tab panel.
                        tabInfo?.checkout_info?.additional_costs_list?.forEachIndexed { index, additionalCostsListModel ->
                            val additionalCostModel = AdditionalCostModel(
                                mutableStateOf(additionalCostsListModel.name),
                                mutableStateOf(additionalCostsListModel.amount),
                                mutableStateOf(false),
                                additionalCostsListModel.calMethod?.copy(),
                                TaxModel(
                                    name = additionalCostsListModel.tax?.name,
                                    rate = additionalCostsListModel.tax?.rate,
                                    amount = additionalCostsListModel.tax?.amount ?: 0L,
                                ),
                                mutableStateOf(null),
                                null
                            )

                            // Each converted cost is drawn with its rate and without a card
                            // alternate.
                            UnpaidAdditionalCostView(
                                showRate = true,
                                additionalCostModel = additionalCostModel,
                            )
                        }
                    }

                    // roundDownTotal
                    if (item.isPaid) {
                        // This row is gated by the bill's isPaid and shows the absolute tab
                        // round-down without a sign.
                        BillOrderFeeInfoView(
                            title = stringResource(R.string.checkout_round_down),
                            cashAmount = abs(tabInfo?.checkout_info?.round_down_total ?: 0L),
                        )
                    }

                    CommonDivider(modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp), color = AppColors.dividerColor)
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // The item count comes from the bill model. The amount comes from the tab.
                    Text(
                        text = "${PaymentChannels.getPayableLabel(billViewModel.currentUser?.country ?: "")}(${
                            item.dishList.size
                        } ${stringResource(R.string.bill_items)})",
                        modifier = Modifier
                            .weight(1f),
                        style = AppTypography.TotalText.copy(color = Color.White)
                    )
                    // The amount is the tab's payable_amount, formatted with currency.
                    Text(
                        text = PriceFormatter.formatWithCurrency(total),
                        style = AppTypography.TotalText.copy(color = Color.White)
                    )
                }
            }

        }
        // The arrow toggles this panel's rows.
        ExpandArrow(expanded)
    }
}

/**
 * Draws the cash and card totals side by side as two equal boxes. The selected side uses the
 * active text colour and the other side the inactive one. With the default isCardMode of false,
 * cash is highlighted.
 */
@Composable
fun BillOrderInfoDualPriceView(
    cashAmount: Long,
    cardAmount: Long,
    isCardMode: Boolean = false
) {
    // The two boxes each take weight(1f), so they split the row width evenly with a 16dp gap
    // between them.
    Row(
        modifier = Modifier.padding(top = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The cash box has a fixed height of 40dp. Its label takes the free width, so the amount
        // sits at the end.
        Row(
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .clip(shape = AppShapes.PriceBoxShape)
                .background(color = AppColors.PriceBoxBackground)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cash is active exactly when card mode is off, and both texts in this box switch
            // colour together.
            Text(
                text = stringResource(R.string.cash),
                modifier = Modifier.weight(1f),
                style = AppTypography.priceLabel.copy(color = if (!isCardMode) AppColors.ActiveText else AppColors.InactiveText)
            )
            Text(
                text = PriceFormatter.formatWithCurrency(cashAmount),
                modifier = Modifier,
                style = AppTypography.PriceAmount.copy(color = if (!isCardMode) AppColors.ActiveText else AppColors.InactiveText)
            )
        }
        // The card box has the same shape and size as the cash box, so the two stay visually
        // paired.
        Row(
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .clip(shape = AppShapes.PriceBoxShape)
                .background(color = AppColors.PriceBoxBackground)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Card is active exactly when card mode is on, so at any time only one of the two
            // boxes is highlighted.
            Text(
                text = stringResource(R.string.card),
                modifier = Modifier.weight(1f),
                style = AppTypography.priceLabel.copy(color = if (isCardMode) AppColors.ActiveText else AppColors.InactiveText)
            )
            Text(
                text = PriceFormatter.formatWithCurrency(cardAmount),
                modifier = Modifier,
                style = AppTypography.PriceAmount.copy(color = if (isCardMode) AppColors.ActiveText else AppColors.InactiveText)
            )
        }
    }
}

/**
 * Draws a tab-shaped toggle at the top centre of a fee panel. The state passed in is owned by the
 * calling panel, and this composable only flips it.
 */
@Composable
fun ExpandArrow(expanded: MutableState<Boolean>) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopCenter
    ) {
        // The 60x32dp background image is tinted with the fee-area colour so it merges with the
        // shaded panel below the 16dp gap.
        Image(
            painter = painterResource(R.drawable.ic_expand_background_2),
            contentDescription = null,
            modifier = Modifier
                .width(60.dp)
                .height(32.dp),
            colorFilter = ColorFilter.tint(AppColors.FeeAreaBackground)
        )

        // The modifier order matters: size is fixed at 28dp before padding, so the 2dp top padding
        // shrinks the clipped, coloured area inside that size, and the click target covers the
        // whole 28dp.
        Box(
            modifier = Modifier
                .size(28.dp)
                .padding(top = 2.dp)
                .clip(AppShapes.ArrowButtonShape)
                .background(AppColors.ArrowButtonBackground)
                .clickableNoIndication {
                    // Flipping the shared flag recomposes the owning panel, which hides or shows
                    // its fee rows and the divider.
                    expanded.value = !expanded.value
                },
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(R.drawable.ic_expand_background_arrow),
                contentDescription = null,
                modifier = Modifier
                    .rotate(if (!expanded.value) 0f else 180f)
                    .size(16.dp),
                colorFilter = ColorFilter.tint(Color.White)
            )
        }
    }
}
