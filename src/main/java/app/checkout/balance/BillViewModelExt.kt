/*
 * Extension functions on BillViewModel that compute and present a bill's money figures during
 * checkout. Dish totals and payable results come from one of two paths, chosen by the Boolean in
 * V3(): one goes through A1().calculatePayable with FeeV2-style models, the other through
 * FeeCalculator.calculatePayable with models built from the current payment and fare. Which price
 * is charged (card or cash) follows the selected payment's dualPriceType, and this choice feeds
 * getToPayPrice, the remaining-payable and wallet limits, and the round-down figures. Round-down
 * results are written into the bill's roundDownPrice and roundDownPriceCard before s5 and v5 are
 * called. Text builders turn the same data into the total label and the paid-info line.
 */
package app.checkout.balance

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.lifecycle.viewModelScope
import com.fensaren.data.checkout.fee.model.CalMethod
import com.fensaren.data.checkout.fee.model.CalPayableResult
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.fee.model.CalcDishModel
import com.fensaren.data.checkout.fee.model.CalcTaxModel
import com.fensaren.data.checkout.fee.model.Element
import com.fensaren.data.checkout.fee.model.ExtraFeeListItemModel
import com.fensaren.data.checkout.fee.model.FeeV2AdditionalCostModel
import com.fensaren.data.checkout.fee.model.OrderDiscountModel
import com.fensaren.data.checkout.fee.model.ServiceFeeModel
import com.fensaren.data.checkout.fee.model.Tax
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.exception.SmsSendEnableException
import com.fensaren.data.order.exception.SmsSendErrorException
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.AdditionalCostModel
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.PaymentSelectModel
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.model.getAmount
import com.fensaren.module_checkout.model.getItemPriceTax
import com.fensaren.module_checkout.model.getQuantity
import com.fensaren.module_checkout.model.getSalePriceBeforeTax
import com.fensaren.module_checkout.model.getShareQuantity
import com.fensaren.module_checkout.model.getSpecialDiscount
import com.fensaren.module_checkout.model.getRoundDownPriceString
import com.fensaren.module_checkout.model.getToPayPrice as getBillToPayPrice
import com.fensaren.module_checkout.model.mustUseCardPrice
import com.fensaren.module_checkout.model.transformNewFeeCalcOrderDiscountDishModelList
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ui.screen2.components.CommonToastSize
import app.format.MoneyFormatter
import app.format.ResourceStrings
import app.common.util.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil
import app.pricing.PaymentChannels.getPayChannelTitle
import app.pricing.PriceRounder
import app.eventflow.ToastState
import fee.FeeCalculator
import fee.FeeV2Calculator
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Sums each dish's pre-tax sale price times its share quantity. The share is numerator/denominator
 * at scale 6 with HALF_UP rounding, so price 900 with share 1/3 gives 900 × 0.333333 = 299.9997.
 * When V3() is true, the exact products are added as doubles and converted once with
 * FeeV2Calculator.toMinorUnits. Otherwise each product is cut to a Long on its own, so 299.9997
 * adds 299.
 */
internal fun BillViewModel.sumDishPrices(
    dishList: List<UnpaidDishesModel>,
    isCardPrice: Boolean
): Long {
    var sum = 0L
    if (V3().value as Boolean) {
        var dishesTotalPreTax: Double = 0.0
        dishList.forEach {
            // When a special discount is set, the share comes from
            // specialDiscountDishShareQuantity, and a missing numerator there makes the dish count
            // zero. Without a special discount, a missing share falls back to the plain quantity
            // over 1.
            val denominator =
                (if (it.special_discount.value != null) it.specialDiscountDishShareQuantity?.denominator else it.dishesItem.share_quantity?.denominator)
                    ?: 1
            val numerator =
                if (it.special_discount.value != null) (it.specialDiscountDishShareQuantity?.numerator ?: 0)
                else (it.dishesItem.share_quantity?.numerator ?: it.dishesItem.quantity)
            // Both parts pass through Float and then String so that BigDecimal gets a decimal
            // literal such as "3.0" rather than a binary double.
            val shareQuantity = FeeCalculator.divideWithScale(
                BigDecimal(numerator.toFloat().toString()),
                BigDecimal(denominator.toFloat().toString()),
                6,
                RoundingMode.HALF_UP
            )
            val salePriceBeforeTax =
                it.getSalePriceBeforeTax(isCardPrice).toDouble()
            val dishPrice = BigDecimal(salePriceBeforeTax.toString()).multiply(shareQuantity)
            dishesTotalPreTax += dishPrice.toDouble()
        }
        sum = FeeV2Calculator.toMinorUnits(
            BigDecimal(dishesTotalPreTax.toString()),
            FeeV2Calculator.currencySetting
        )
    } else {
        // This branch repeats the share calculation above but adds each dish as a Long. Any
        // fraction is dropped per dish, not once for the total.
        dishList.forEach {
            val denominator =
                (if (it.special_discount.value != null) it.specialDiscountDishShareQuantity?.denominator else it.dishesItem.share_quantity?.denominator)
                    ?: 1
            val numerator =
                if (it.special_discount.value != null) (it.specialDiscountDishShareQuantity?.numerator ?: 0)
                else (it.dishesItem.share_quantity?.numerator ?: it.dishesItem.quantity)
            val shareQuantity = FeeCalculator.divideWithScale(
                BigDecimal(numerator.toFloat().toString()),
                BigDecimal(denominator.toFloat().toString()),
                6,
                RoundingMode.HALF_UP
            )
            val salePriceBeforeTax =
                it.getSalePriceBeforeTax(isCardPrice).toDouble()
            val dishPrice = BigDecimal(salePriceBeforeTax.toString()).multiply(shareQuantity)
            sum += dishPrice.toLong()
        }
    }
    return sum
}

/**
 * Builds the CalPayableResult for a set of unpaid dishes and fees. The order discount counts only
 * when isCalcOrderDiscount is true. isCardPrice picks card or cash pricing where the calculators
 * take it. Shop name, delivery fee and tax settings are read from the view model's current order
 * and bill, not from the parameters.
 */
@RequiresApi(Build.VERSION_CODES.N)
internal fun BillViewModel.calcPayableResult(
    billId: String = "",
    isCalcOrderDiscount: Boolean = true,
    dishList: List<UnpaidDishesModel>,
    packageFee: Long,
    unpaidAdditionalCostList: List<AdditionalCostModel>,
    temporaryChargeFee: Long,
    orderDiscountInfo: CalcDiscountAmountResult?,
    selectUserCouponPrice: Long,
    isCardPrice: Boolean = false,
    isPrintFeeInfo2Net: Boolean = false,
): CalPayableResult {
    return if (V3().value as Boolean) {
        // The V2 path needs both the flag and a non-null orderDiscountInfo; otherwise no order
        // discount is passed.
        val orderDiscount =
            if (isCalcOrderDiscount && orderDiscountInfo != null) orderDiscountInfo.feeV2CalcOrderDiscountResultModel else null
        val dishListV2 = transformNewFeeCalcOrderDiscountDishModelList(dishList, isCardPrice)
        // Costs without an originalUnpaidAdditionalCostModel are dropped here, which makes the
        // later !! non-null.
        val additionalCostList = unpaidAdditionalCostList.filter {
            it.originalUnpaidAdditionalCostModel != null
        }.map {
            val cost = it.originalUnpaidAdditionalCostModel!!
            FeeV2AdditionalCostModel(
                cost.name,
                cost.calculateMethod.taken_type,
                cost.calculateMethod.value,
                cost.calculateMethod.is_taxable,
                cost.tax
            )
        }
        // Only the first tax entry of the fare is used. A null or empty rate becomes 0.0 and a
        // null name becomes "".
        val serviceFee =
            W0()?.fare?.taxes?.firstOrNull()?.let {
                CalcTaxModel(
                    it.name ?: "",
                    if (it.rate.isNullOrEmpty()) 0.0 else it.rate!!.toDouble()
                )
            }
        val serviceFeeConfig =
            i1().bill?.fare?.service_fee?.cal_method
        val tipsFeeConfig =
            i1().bill?.fare?.gratuity?.cal_method
        val isTaxIncluded = O4()
        val deliveryFee = W0()?.fare?.delivery_fee ?: 0L
        A1().calculatePayable(
            dishListV2,
            orderDiscount,
            serviceFeeConfig,
            tipsFeeConfig,
            additionalCostList,
            taxModel = serviceFee,
            isTaxIncluded = isTaxIncluded,
            temporaryChargeFee = temporaryChargeFee,
            deliveryFee = deliveryFee,
            packageFee = packageFee,
            selectUserCouponPrice = selectUserCouponPrice,
            isCardPrice = isCardPrice,
            isPrintFeeInfo2Net = isPrintFeeInfo2Net,
            shopName = n3()?.shopName ?: ""
        )
    } else {
        // The service fee already paid is passed without its tax: 1100 paid with 100 tax gives
        // 1000. A missing tax amount subtracts nothing.
        var serviceFeeSelected =
            getPayment(L1())?.paid_service_fee?.amount ?: 0L
        var appendAdditionalCostFee = 0L
        if (serviceFeeSelected > 0L) {
            appendAdditionalCostFee =
                if (getPayment(L1())?.paid_service_fee?.tax?.amount != null) getPayment(
                    L1()
                )?.paid_service_fee?.tax?.amount
                    ?: 0L else 0L
            serviceFeeSelected -= appendAdditionalCostFee
        }
        // An empty billId means the current bill from i1(). The service fee rule is then looked up
        // in W0().billList by that id.
        val realBillId = if (billId.isEmpty()) i1().billId else billId
        val serviceFeeFromServer =
            W0()?.billList?.firstOrNull {
                it.id == realBillId
            }?.fare?.service_fee?.let {
                Element(
                    method = CalMethod(
                        taken_type = it.cal_method?.taken_type ?: "",
                        value = it.cal_method?.value ?: "",
                        round_unit = it.cal_method?.round_unit ?: "",
                        is_taxable = it.cal_method?.is_taxable ?: false
                    ),
                    tax = Tax(rate = it.tax?.rate)
                )
            }
        val calcServiceFee = ServiceFeeModel(element = serviceFeeFromServer, amount = serviceFeeSelected)

        val additionFeeList = arrayListOf<ExtraFeeListItemModel>();
        val selectedFeeList = U1()
        // Each additional cost with a calMethod becomes an ExtraFeeListItemModel; costs without
        // one are skipped. Fixed-amount costs are passed with amount 0. Other costs take the
        // matching selected fee from U1(), found by name, minus its tax.
        unpaidAdditionalCostList.forEach { item ->
            item.calMethod?.let {
                if (it.taken_type == "fixed_amount") {
                    additionFeeList.add(
                        ExtraFeeListItemModel(
                            name = item.name.value as String,
                            element = Element(
                                method = CalMethod(
                                    taken_type = it.taken_type,
                                    value = it.value,
                                    round_unit = it.round_unit,
                                    is_taxable = it.is_taxable
                                ),
                                tax = Tax(rate = item.tax?.rate)
                            ),
                            amount = 0L
                        )
                    )
                } else {
                    val reserveTaxPrice =
                        selectedFeeList.firstOrNull { select -> select.name.value == item.name.value }
                    val selectedFeeAmount = reserveTaxPrice?.amount?.value?.toLong() ?: 0L
                    // Tax is subtracted only when a fee was selected with a positive amount: 500
                    // with tax 50 gives 450, and an unselected fee gives 0.
                    val taxAmount =
                        if (selectedFeeAmount > 0) (reserveTaxPrice?.tax?.amount ?: 0L) else 0L
                    additionFeeList.add(
                        ExtraFeeListItemModel(
                            name = item.name.value as String,
                            element = Element(
                                method = CalMethod(
                                    taken_type = it.taken_type,
                                    value = it.value,
                                    round_unit = it.round_unit,
                                    is_taxable = it.is_taxable
                                ),
                                tax = Tax(rate = item.tax?.rate)
                            ),
                            amount = (selectedFeeAmount - taxAmount)
                        )
                    )
                }
            }
        }
        // The dish amount after special and order discounts is pre-tax total minus special
        // discount minus discount: 10000 − 1000 − 500 = 8500. Missing values count as 0.
        val amount = L1()?.fare?.dishes_total_pre_tax ?: 0L
        val dishSpecialDiscount = getPayment(L1())?.special_discount_amount ?: 0L
        val dishSpecialDiscountAmount = amount - dishSpecialDiscount
        val discountAmount = getPayment(L1())?.discount_amount ?: 0L
        val finalDishSpecialDiscountAmount = dishSpecialDiscountAmount - discountAmount

        // This local list shadows the dishList parameter. Each model carries both default and
        // card-applicable variants of price and discount, taken from
        // getItemPriceTax/getSpecialDiscount with and without true. Only the discount name and id
        // follow isCardPrice.
        val dishList = dishList.map {
            CalcDishModel(
                price = it.getItemPriceTax(),
                priceApplicalbe = it.getItemPriceTax(true),
                dishDiscount = it.getSpecialDiscount().value?.taxDiscountAmount
                    ?: 0L,
                dishDiscountApplicalbe = it.getSpecialDiscount(
                    true
                ).value?.taxDiscountAmount ?: 0L,
                dishWothoutTaxPrice = it.getSalePriceBeforeTax().toLong(),
                dishSalePrice = it.getSalePriceBeforeTax(true).toLong(),
                dishWothoutTaxSpecialDiscount = it.getSpecialDiscount().value?.amount ?: 0L,
                dishSpecialDiscount = it.getSpecialDiscount(
                    true
                ).value?.amount ?: 0L,
                quantity = getQuantity(it),
                specialDiscountName = it.getSpecialDiscount(
                    isCardPrice
                ).value?.name ?: "",
                specialDiscountId = it.getSpecialDiscount(
                    isCardPrice
                ).value?.type ?: "",
                dualPriceEnable = it.dualPriceEnable,
                shareQuantityUp = getShareQuantity(it).numerator,
                shareQuantityDown = getShareQuantity(it).denominator,
            )
        }
        // With isCalcOrderDiscount false, or with a null orderDiscountInfo, both discount amounts
        // passed to the calculator are 0.
        val orderDiscountModel =
            if (isCalcOrderDiscount) OrderDiscountModel(
                taxDiscount = orderDiscountInfo?.taxDicountAmount ?: 0L,
                discount = orderDiscountInfo?.discount ?: 0L
            ) else OrderDiscountModel(
                taxDiscount = 0L,
                discount = 0L
            )

        FeeCalculator.calculatePayable(
            dishList,
            orderDiscountModel,
            calcServiceFee,
            additionFeeList,
            packageFee,
            temporaryChargeFee,
            W0()?.fare?.delivery_fee ?: 0L,
            false,
            finalDishSpecialDiscountAmount,
            h1(),
            isCardPrice = isCardPrice,
            isPrintFeeInfo2Net = isPrintFeeInfo2Net,
            shopName = n3()?.shopName ?: ""
        )
    }
}

/**
 * Resets both round-down amounts on the given bill, or on j1() if none is given, and then calls
 * q2, s5 and v5. Nothing happens when both are null. The zeros are written before those calls.
 */
internal fun BillViewModel.clearRoundDownPrice(billOrder: BillOrderModel? = null) {
    val bill = billOrder ?: j1()
    bill?.let {
        it.roundDownPrice.value = 0L
        it.roundDownPriceCard.value = 0L
        q2()
        s5(it)
        v5(it)
    }
}

/**
 * Builds the total label. A single entry in O2() uses the common total text. Otherwise the seat
 * label and r2()'s billIndex are used. The formatted amount follows only when O2() is not empty;
 * it takes card or cash pricing from isCardPriceApplicable().
 */
internal fun BillViewModel.buildTotalLabel(): String {
    val seat = if (O2().size == 1) {
        ResourceStrings.getStringOrId(R.string.common_total) + " "
    } else {
        ResourceStrings.getStringOrId(R.string.seat_order_bill) + " " + r2()?.billIndex + ": "
    }
    val price = if (O2().size > 0) {
        PriceFormatter.formatWithCurrency(
            r2()?.getAmount(isCardPriceApplicable()) ?: 0L
        )
    } else ""
    return seat + price
}

/**
 * True when the checkout to-pay price, minus Y2() and minus this amount, is zero or below. For
 * example, 5000 − 3000 − 2000 = 0 gives true.
 */
internal fun BillViewModel.canPayAmount(amount: Long): Boolean {
    return (getToPayPrice(
        isCheckOut = true
    ) - Y2() - amount) <= 0
}

/**
 * For the "balance" payment enum, the result is capped at the customer's wallet value from n1():
 * remaining 8000 with wallet 5000 gives 5000. Any other payment gets the full remaining payable.
 */
internal fun BillViewModel.getWalletLimitedPrice(
    paymentSelectModel: PaymentSelectModel
): Long {
    return if (paymentSelectModel.enum == "balance") {
        Math.min(
            getRemainingPayable(
                paymentSelectModel
            ),
            (n1().b().value as CustomerModel).wallet
        )
    } else {
        getRemainingPayable(paymentSelectModel)
    }
}

/**
 * The remaining amount is the to-pay price for the given payment minus Y1(). It goes negative when
 * Y1() is larger.
 */
internal fun BillViewModel.getRemainingPayable(
    paymentSelectModel: PaymentSelectModel? = null,
    isCheckOut: Boolean = true
): Long {
    return getToPayPrice(paymentSelectModel, isCheckOut) - Y1()
}

/**
 * paymentSelectModel : 参与计算的付款方式
 * withoutRoundDown : 舍弃这笔账单的撒账，默认false
 */
internal fun BillViewModel.getToPayPrice(
    paymentSelectModel: PaymentSelectModel? = null,
    isCheckOut: Boolean = true,
    withoutRoundDown: Boolean = false
): Long {
    // The card flag always comes from isCardPriceApplicable(). The cash flag comes from the given
    // payment's dualPriceType when a payment is passed, and from the current selection otherwise.
    return getBillToPayPrice(
        i1(),
        isCardPriceApplicable(),
        paymentSelectModel?.let { it.dualPriceType == "cash_price" } ?: isCashPriceSelected(),
        isCheckOut,
        withoutRoundDown
    )
}

/**
 * True only when three conditions hold together: a non-zero cash discount total, a mixed payment,
 * and a cash-price selection.
 */
internal fun BillViewModel.isCashDiscountMixed(bill: BillOrderModel): Boolean {
    return bill.cashDiscountTotal.value != 0L
            && bill.isMixPayment.value && isCashPriceSelected()
}


/**
 * Launches a coroutine in viewModelScope. It hands an SMS receipt request to p6 and then sets y2()
 * or J2() to true, depending on whether Q1() has a non-empty phone_number. The flag is set after
 * p6 is called within the same coroutine.
 */
internal fun BillViewModel.prepareSmsReceipt(
    checkoutRecordId: String,
    orderId: String,
    phone: String?,
    note: String?,
) {
    viewModelScope.launch {
        p6(
            OrderSendSmsReceiptModel(
                checkout_id = checkoutRecordId,
                order_id = orderId,
                to_phone_no = "${phone ?: ""}"
                    .filter { it.isDigit() }.toString(),
                shop_id = ShopUtil.getShopId(w2()),
                note = "${note ?: ""}"
            )
        )
        if (Q1().phone_number.isNotEmpty()) {
            y2().value = true
        } else {
            J2().value = true
        }
    }
}

/**
 * A null selection in p2() counts as not cash.
 */
internal fun BillViewModel.isCashPriceSelected(): Boolean {
    return p2().value?.let { it.dualPriceType == "cash_price" } ?: false
}

/**
 * Card price applies when the bill has dual pricing enabled and the selected payment is
 * "card_price". Otherwise the result comes from mustUseCardPrice on i1(), whichever bill was
 * passed in.
 */
internal fun BillViewModel.isCardPriceApplicable(billOrder: BillOrderModel? = null): Boolean {
    val bill = billOrder ?: j1()
    if (bill?.dualPriceEnable?.value == true) {
        val paymentSelected = p2().value
        if (paymentSelected?.dualPriceType == "card_price") {
            return true
        }
    }
    return mustUseCardPrice(i1())
}

internal fun BillViewModel.getRoundDownPriceText(bill: BillOrderModel): String {
    return bill.getRoundDownPriceString(isCardPriceApplicable())
}

/**
 * Recomputes and stores round-down amounts for a bill, or for j1() if none is given. A bar-tab
 * pre-auth payment copies round_down_total from the order. When e2() is true and the payment is
 * not mixed, rounding happens only for an unpaid bill that has a selected payment and a non-null
 * rounding setting. Otherwise an unpaid bill has both amounts reset, while a paid bill keeps its
 * values. In every case with a non-null bill, s5 and v5 run last.
 */
internal fun BillViewModel.updateRoundDownPrice(billOrder: BillOrderModel? = null, showSuccess: Boolean = false) {
    val bill = billOrder ?: j1()
    bill?.let {
        if (barTabPreAuthPaying(L1())) {
            it.roundDownPrice.value =
                L1()?.bar_tab_info?.checkout_info?.round_down_total ?: 0L
        } else if (e2() && !it.isMixPayment.value) {
            if (!it.isPaid && p2().value != null) {
                val roundingSetting = f2().value
                if (roundingSetting != null) {
                    // For an ongoing bill, both fields are reset and then set to a single value:
                    // PriceRounder applied to the current card/cash to-pay price, with round-down
                    // excluded by the final true.
                    if (it.status == "ongoing") {
                        it.roundDownPrice.value = 0L
                        it.roundDownPriceCard.value = 0L
                        val toPayPrice = getBillToPayPrice(
                            it, isCardPriceApplicable(), isCashPriceSelected(), true, true
                        )
                        val roundDownPrice = PriceRounder.roundPrice(
                            roundingRule = roundingSetting.rule,
                            roundUnit = roundingSetting.unit,
                            amount = toPayPrice
                        )
                        it.roundDownPrice.value = roundDownPrice
                        it.roundDownPriceCard.value = roundDownPrice
                    } else {
                        // For any other status, the non-card and card prices are rounded
                        // separately (card flag false, then true), so the two fields can differ.
                        val roundDownPrice = PriceRounder.roundPrice(
                            roundingRule = roundingSetting.rule,
                            roundUnit = roundingSetting.unit,
                            amount = getBillToPayPrice(
                                it, false, isCashPriceSelected(), true, true
                            )
                        )
                        val roundDownPriceCard = PriceRounder.roundPrice(
                            roundingRule = roundingSetting.rule,
                            roundUnit = roundingSetting.unit,
                            amount = getBillToPayPrice(
                                it, true, isCashPriceSelected(), true, true
                            )
                        )
                        it.roundDownPrice.value = (roundDownPrice)
                        it.roundDownPriceCard.value = roundDownPriceCard
                    }
                    // The success toast appears only on this rounding path, and only after a
                    // rounding setting was applied.
                    if (showSuccess) {
                        ToastUtil.showIconResToast(
                            R.string.common_success,
                            R.drawable.ic_common_success
                        )
                    }
                }
            }
        } else if (!it.isPaid) {
            it.roundDownPrice.value = 0L
            it.roundDownPriceCard.value = 0L
        }

        s5(it)
        v5(it)
    }
}

/**
 * Builds the paid-information line from the bill's payment list. Each entry shows amount plus
 * tips, then the channel title, and the commission fee and tips when they are positive. An item
 * that throws is printed and left out. The result is passed to r6 and returned, and stays empty
 * when there are no payments.
 */
internal fun BillViewModel.buildPaidInfoText(): String {
    var content = ""
    val bill = i1().bill
    if ((bill?.paymentInfoList?.size ?: 0) > 0) {
        content = ResourceStrings.getStringOrId(R.string.seat_order_paid) + " ："
        bill?.paymentInfoList?.forEach { item ->
            try {
                val payPrice = item.amount + item.tipsAmount
                val channel =
                    getPayChannelTitle(
                        item.payChannel,
                        item.paySubChannel,
                        item.paymentForm
                    )
                val matchCommisionFee = if ((item.commissionFeeAmount ?: 0L) > 0L) {
                    ", ${item.commissionFeeName}  ${
                        MoneyFormatter.formatCurrency(
                            item.commissionFeeAmount!!
                        )
                    }"
                } else ""
                var matchTipsFee =
                    if (item.tipsAmount > 0) ", ${
                        ResourceStrings.getStringOrId(R.string.tips_xiaofei)
                    }  ${MoneyFormatter.formatCurrency(item.tipsAmount)}" else ""
                content += "${MoneyFormatter.formatCurrency(payPrice)}($channel$matchCommisionFee$matchTipsFee), "
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val cashDiscountAmount = bill?.fare?.cash_discount_total ?: 0L
        // A positive cash discount total is shown with "-" and a negative one with "+", both as
        // absolute values: 150 shows as "-" followed by the formatted 150.
        if (cashDiscountAmount != 0L) {
            val discountText = if (cashDiscountAmount > 0) "-" else "+"
            val cashDiscountLabel = ResourceStrings.getStringOrId(R.string.cash_discount)
            content += "$discountText${MoneyFormatter.formatCurrency(abs(cashDiscountAmount))}($cashDiscountLabel), "
        }
        // Every part ends with ", ", so the last two characters are dropped to remove the trailing
        // separator.
        if (content.isNotBlank()) {
            content = content.dropLast(2)
        }
    }
    r6(content.toString())
    return content.toString()
}
