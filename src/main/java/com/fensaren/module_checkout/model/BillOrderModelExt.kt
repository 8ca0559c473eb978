/*
 * Extension functions over BillOrderModel that pick the cash or card variant of each fee, work out
 * what is still owed, and turn the bill's state into models for saving. Most getters take
 * isUseCardPrice and return one of two paired Compose state holders, so callers read or assign
 * .value themselves and UI observing them recomposes. getToPayPrice combines those getters with
 * the paid amount, tips, commission and round-down. transformSaveBillParams and
 * transformFeeSaveInfoModel build the save request, and deepCopy puts current values into new
 * state holders so a copy can be edited apart from the source.
 */
package com.fensaren.module_checkout.model

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList

import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.BillListItemModel
import com.fensaren.data.checkout.model.BillModel
import com.fensaren.data.checkout.model.FeeSaveInfoModel
import com.fensaren.data.checkout.model.SaveBillAdditionalCostModel
import com.fensaren.data.checkout.model.SaveBillDishesItemModel
import com.fensaren.data.checkout.model.SaveCalculatorOutputModel
import com.fensaren.data.checkout.model.SaveDiscountInfoModel
import com.fensaren.data.checkout.model.SaveSpecialDiscountModel
import com.fensaren.data.checkout.model.SaveTemporaryChargeModel
import com.fensaren.data.checkout.model.SaveTipsInfoModel
import com.fensaren.data.checkout.model.totalAmount
import com.fensaren.data.order.model.CommissionFeeModel

import fee.FeeCalculator
import ext.orFalse
import app.common.util.PriceFormatter

import java.math.RoundingMode
import kotlin.math.max

/**
 * Remaining amount: start from card or cash payable, subtract paid amount, both cash discounts and
 * round-down, add tips (and commission on the cash path) only when isCheckOut, then clamp at zero.
 * Example on the cash path with isCheckOut false: payable 10000, paid 3000, no cash discounts,
 * round-down 50 gives 10000 - 3000 - 50 = 6950.
 */
fun BillOrderModel.getToPayPrice(
    isUseCardPrice: Boolean,
    isCashPayment: Boolean,
    isCheckOut: Boolean = false,
    withoutRoundDown: Boolean = false,
): Long {
    // The model's own cash discount counts only when all three hold: mixed payment, paying the
    // cash part, and dual-price data on the bill; otherwise it is 0.
    val discount = if (isMixPayment.value && isCashPayment && hasDualPrice(bill)) {
        cashDiscountTotal.value
    } else 0L
    // This local shadows the state property of the same name; from here cashDiscountTotal is the
    // bill fare's cash_discount_total, 0 when bill or fare is null, and both it and discount are
    // subtracted.
    val cashDiscountTotal = bill?.fare?.cash_discount_total ?: 0L
    // 已支付或指定不抹零时不减抹零金额
    val roundDownPrice = if (withoutRoundDown || status == "paid") 0L else getRoundDownPrice(isUseCardPrice).value

    // The card branch needs dual-price data as well as the flag; with the flag but no dual prices
    // the cash payable is used.
    val totalPrice = if (isUseCardPrice && hasDualPrice(bill)) {
        // Unlike the cash branch, this branch never adds commissionFeeModel.
        payableCard.value - paidAmount.value + (if (isCheckOut) getTipsAmount(isUseCardPrice).value else 0L) - cashDiscountTotal - discount - roundDownPrice
    } else {
        payable.value - paidAmount.value + (if (isCheckOut) commissionFeeModel.value.amount else 0L) + (if (isCheckOut) getTipsAmount(isUseCardPrice).value else 0L) - cashDiscountTotal - discount - roundDownPrice
    }


    // Overpayment or discounts larger than the total yield 0, never a negative amount.
    return max(totalPrice, 0)
}


/**
 * Clears the chosen coupon and both its price variants; if the selectUserCoupon holder itself is
 * null only the prices are reset.
 */
fun BillOrderModel.resetCoupon() {
    selectUserCoupon?.value = null
    selectUserCouponPrice.value = 0
    selectUserCouponPriceCard.value = 0
}

/**
 * Clears both tip amounts plus the type and value that transformFeeSaveInfoModel writes into the
 * saved tips.
 */
fun BillOrderModel.resetTips() {
    tipsAmount.value = 0
    tipsAmountCard.value = 0
    tipsType = null
    tipsValue = null
}

/**
 * These paired getters return the state holder rather than its value, so callers can also assign
 * through the result.
 */
fun BillOrderModel.getDiscountPrice(isUseCardPrice: Boolean = false) = if (isUseCardPrice) {
    discountPriceCard
} else {
    discountPrice
}

fun BillOrderModel.getDishTax(isUseCardPrice: Boolean = false) = if (isUseCardPrice) {
    dishTaxCard
} else {
    dishTax
}

fun BillOrderModel.getServiceFee(isUseCardPrice: Boolean = false) = if (isUseCardPrice) {
    serviceFeeCard
} else {
    serviceFee
}

fun BillOrderModel.getGratuity(isUseCardPrice: Boolean = false) = if (isUseCardPrice) {
    gratuityCard
} else {
    gratuity
}

/**
 * Unlike the other getters, the card payable is also returned when mustUseCardPrice holds (dual
 * price with mixed payment), even if isUseCardPrice is false.
 */
fun BillOrderModel.getPayable(isUseCardPrice: Boolean = false) = if (!isUseCardPrice && !this.mustUseCardPrice()) {
    payable
}else{
    payableCard
}

fun BillOrderModel.getSelectUserCouponPrice(isUseCardPrice: Boolean = false) = if (isUseCardPrice) {
    selectUserCouponPriceCard
} else {
    selectUserCouponPrice
}

fun BillOrderModel.getRoundDownPrice(isUseCardPrice: Boolean = false) = if (isUseCardPrice) {
    roundDownPriceCard
} else {
    roundDownPrice
}
/**
 * A positive round-down reduces the total and is shown with "-", a negative one with "+", and zero
 * gives an empty string; e.g. roundDownPrice 30 renders as "-" followed by the formatted 30.
 */
fun BillOrderModel.getRoundDownPriceString(isUseCardPrice: Boolean = false): String {
    val isPositive =
        if (isUseCardPrice) roundDownPriceCard.value > 0 else roundDownPrice.value > 0

    val signNumber = if (isPositive) "-" else "+"

    val value = getRoundDownPrice(isUseCardPrice).value

    val text = if (value != 0L) {
        val valueText = PriceFormatter.formatNumber(kotlin.math.abs(value))
        "$signNumber$valueText"
    } else {
        ""
    }
    return text
}



fun BillOrderModel.getTipsAmount(isUseCardPrice: Boolean = false) = if (isUseCardPrice) {
    tipsAmountCard
} else {
    tipsAmount
}

fun BillOrderModel.getOrderDiscountInfo(isUseCardPrice: Boolean = false) = if (isUseCardPrice) {
    orderDiscountInfoCard
} else {
    orderDiscountInfo
}

/**
 * Returns the list currently held in the chosen state, not the holder.
 */
fun BillOrderModel.getUnpaidAdditionalCostList(isUseCardPrice: Boolean = false): List<AdditionalCostModel> = (if (isUseCardPrice) {
    unpaidAdditionalCostListCard
} else {
    unpaidAdditionalCostList
}).value

/**
 * A null list yields a new empty list that is not stored back on the model, so adding to it
 * changes nothing.
 */
fun BillOrderModel.getTemporaryChargeList(isUseCardPrice: Boolean = false): List<AdditionalChargeModel> = if (isUseCardPrice) {
    temporaryChargeListCard
} else {
    temporaryChargeList
} ?: mutableListOf()

/**
 * Sums the chosen side's temporary charges through totalAmount, 0 when the list is null.
 */
fun BillOrderModel.getTemporaryChargeFee(isUseCardPrice: Boolean = false) = if (isUseCardPrice) {
    temporaryChargeListCard
} else {
    temporaryChargeList
}?.totalAmount() ?: 0L

/**
 * Empties both lists in place; lists that are null stay null.
 */
fun BillOrderModel.clearTemporaryChargeFee() {
    temporaryChargeList?.clear()
    temporaryChargeListCard?.clear()
}

/**
 * Package fees are plain values, not state holders like the other paired fields.
 */
fun BillOrderModel.getPackageFeeByPriceType(isUseCardPrice: Boolean = false): Long =
     if (isUseCardPrice) {
        packageFeeCard
    } else {
        packageFee
    }

/**
 * The dual-price choice is offered only outside mixed payment, because mixed payment forces the
 * card fields.
 */
fun BillOrderModel.getDualPriceEnable() = dualPriceEnable.value && !isMixPayment.value

// 开启双价格且为混合支付时, 需要使用信用卡字段
fun BillOrderModel.mustUseCardPrice() = dualPriceEnable.value && isMixPayment.value

/**
 * True if any fee change exists on the chosen side; the special-discount check looks at dishes and
 * ignores isUseCardPrice.
 */
fun BillOrderModel.hasDoneFeeOperations(isUseCardPrice: Boolean = false): Boolean {
    return getTemporaryChargeList(isUseCardPrice).isNotEmpty()
            || getSelectUserCouponPrice(isUseCardPrice).value > 0
            || getTipsAmount(isUseCardPrice).value > 0
            || getDiscountPrice(isUseCardPrice).value > 0
            || hasSpecialDiscount()
}

fun BillOrderModel.hasSpecialDiscount(): Boolean {
    return dishList.any {
        it.special_discount.value != null
    }
}

/**
 * Dual pricing can be toggled only while the bill status is "created" and the bill carries
 * dual-price data.
 */
fun BillOrderModel.canDualPrice(): Boolean {
    return hasDualPrice(bill) && status == "created"
}

fun BillOrderModel.canCancelMixPayment(): Boolean {
    return isMixPayment.value && status == "created"
}

/**
 * Uses the same sign rule as getRoundDownPriceString: positive shows "-", negative "+", zero
 * returns "".
 */
fun BillOrderModel.getCashDiscountTotalString(): String {
    val isPositive = cashDiscountTotal.value > 0

    val signNumber = if (isPositive) "-" else "+"

    return if (cashDiscountTotal.value != 0L) {
        val valueText = PriceFormatter.formatNumber(kotlin.math.abs(cashDiscountTotal.value))
        "$signNumber$valueText"
    } else {
        ""
    }
}

/**
 * Builds one split bill's save item: fixed-amount costs with null or non-positive amounts are
 * dropped after mapping, each grouped dish is sent with quantity 1 and its share quantity, and
 * package fee is the split list's sum, 0 when the list is null.
 */
fun BillOrderModel.transformSaveBillParams(): BillListItemModel {
    return BillListItemModel(
        billId = billId,
        billIndex = billIndex,
        costAdditions = splitBillUnpaidFixAmountAdditionalCostList?.map {
            SaveBillAdditionalCostModel(
                amount = it.amount.value,
                name = it.name.value
            )
        }?.filter { it.amount ?: 0 > 0 },
        dishes = dishList.groupBy().map {
            SaveBillDishesItemModel(
                id = it.dishesItem.id,
                quantity = 1,
                subId = it.subOrderId,
                shareQuantity = it.dishesItem.share_quantity,
            )
        },
        packageFee = splitBillPackageFeeList?.sumOf { it.packageFee.value } ?: 0,
        seatNumber = seatNumber,
        feeSaveInfoModel = transformFeeSaveInfoModel(),
    )
}

fun List<BillOrderModel>.transformSaveBillParams(): List<BillListItemModel> {
    return this.map { it.transformSaveBillParams() }
}

/**
 * Simple values and states get new mutableStateOf holders and the list-type fields are copied
 * element by element into new snapshot lists, while bill, paymentInfoList and the unpaid-cost list
 * values are passed as the same references.
 */
fun BillOrderModel.deepCopy() = BillOrderModel(
    billId = billId,
    bill = bill,
    billIndex = billIndex,
    tableNumber = tableNumber,
    seatNumber = seatNumber,
    dishList = this.dishList.deepCopy(),
    payRecord = payRecord?.copy(),
    paymentInfoList = paymentInfoList,
    orderDiscountInfo = orderDiscountInfo?.copy(),
    orderDiscountInfoCard = orderDiscountInfoCard?.copy(),
    currentOrderDiscountRate = currentOrderDiscountRate,
    discountPrice = mutableStateOf(discountPrice.value),
    discountPriceCard = mutableStateOf(discountPriceCard.value),
    dishTaxName = dishTaxName,
    dishTax = mutableStateOf(dishTax.value),
    dishTaxCard = mutableStateOf(dishTaxCard.value),
    serviceFee = mutableStateOf(serviceFee.value),
    serviceFeeCard = mutableStateOf(serviceFeeCard.value),
    gratuity = mutableStateOf(gratuity.value),
    gratuityCard = mutableStateOf(gratuityCard.value),
    packageFee = packageFee,
    packageFeeCard = packageFeeCard,
    cashDiscountTotal = mutableStateOf(cashDiscountTotal.value),
    splitBillPackageFeeList = splitBillPackageFeeList?.map { it.deepCopy() }?.toMutableStateList(),
    splitBillUnpaidFixAmountAdditionalCostList = splitBillUnpaidFixAmountAdditionalCostList?.map { it.deepCopy() }?.toMutableStateList(),
    unpaidAdditionalCostList = mutableStateOf(this.unpaidAdditionalCostList.value),
    unpaidAdditionalCostListCard = mutableStateOf(this.unpaidAdditionalCostListCard.value),
    temporaryChargeList = temporaryChargeList?.map { it.copy() }?.toMutableStateList(),
    temporaryChargeListCard = temporaryChargeListCard?.map { it.copy() }?.toMutableStateList(),
    commissionFeeModel = mutableStateOf(commissionFeeModel.value.copy()),
    payable = mutableStateOf(payable.value),
    payableCard = mutableStateOf(payableCard.value),
    paidAmount = mutableStateOf(paidAmount.value),
    selectUserCoupon = mutableStateOf(selectUserCoupon?.value?.copy()),
    selectUserCouponPrice = mutableStateOf(selectUserCouponPrice.value),
    selectUserCouponPriceCard = mutableStateOf(selectUserCouponPriceCard.value),
    roundDownPrice = mutableStateOf(roundDownPrice.value),
    roundDownPriceCard = mutableStateOf(roundDownPriceCard.value),
    tipsAmount = mutableStateOf(tipsAmount.value),
    tipsAmountCard = mutableStateOf(tipsAmountCard.value),
    tipsType = tipsType,
    tipsValue = tipsValue,
    isPaid = isPaid,
    isDishesInclusiveTax = isDishesInclusiveTax,
    discountPriceName = mutableStateOf(discountPriceName?.value?:""),
    serviceFeeName = serviceFeeName,
    checkoutId = checkoutId,
    status = status
)

/**
 * Returns a SnapshotStateList so the copied bills can be observed by Compose.
 */
fun List<BillOrderModel>.deepCopy(): SnapshotStateList<BillOrderModel> = this.map { it.deepCopy() }.toMutableStateList()

/**
 * Collects the positive commission from each recorded payment (a null name becomes "") first, then
 * the current pending commission if positive.
 */
fun BillOrderModel.getCommissionFeeCheckoutParams() = mutableListOf<CommissionFeeModel>().apply {
    bill?.paymentInfoList?.forEach {
        if (it.commissionFeeAmount ?: 0 > 0) {
            val fee = CommissionFeeModel(amount = it.commissionFeeAmount ?: 0 , name = it.commissionFeeName ?: "")
            this.add(fee)
        }
    }
    if (commissionFeeModel.value.amount > 0) {
        this.add(commissionFeeModel.value)
    }
}

/**
 * Clears the order discount on both sides and resets the rate; reason indices and calculator state
 * are left as they are.
 */
fun BillOrderModel.deleteOrderDiscount() {
    orderDiscountInfo = null
    discountPrice.value = 0L
    orderDiscountInfoCard = null
    discountPriceCard.value = 0L
    currentOrderDiscountRate = 0.0
}

/**
 * For each dish: price × share numerator ÷ share denominator, rounded HALF_UP to whole units, then
 * summed and the total special discount subtracted. Example: price 1000, share 1/3 gives 333.33,
 * which rounds to 333. A null share_quantity throws.
 */
fun BillOrderModel.calcSubtotal(isCardPrice: Boolean = false, isBeforeTax: Boolean = false): Long {
    val discount = dishList.calcTotalSpecialDiscount(isDishesInclusiveTax ?: false, isCardPrice, isPaid = isPaid)
    return dishList.sumOf {
        FeeCalculator.divideWithScale(
            FeeCalculator.multiply(
                when(isBeforeTax) {
                    true -> it.getSalePriceBeforeTax(isCardPrice = isCardPrice).toDouble().toString().toBigDecimal()
                    false -> it.getSalePrice(isCardPrice = isCardPrice).toBigDecimal()
                },
                it.dishesItem.share_quantity!!.numerator.toBigDecimal()
            ),
            it.dishesItem.share_quantity!!.denominator.toBigDecimal(), 0, RoundingMode.HALF_UP
        ).setScale(
            0
        ).toLong()
    } - discount
}

// 菜品(含加料)或订单费用中存在双价格数据时返回 true
fun hasDualPrice(bill: BillModel?): Boolean {
    // At dish level, dual data counts if the dish fare or any value of any extra needing has a
    // non-empty dual price list.
    val index = bill?.dishes_item_list?.any { item ->
        item.fare?.dual_price_list?.isNotEmpty().orFalse() || item.extraNeedings?.any { it.values.any { it.dual_price_list?.isNotEmpty().orFalse() }.orFalse() }.orFalse()
    }.orFalse()
    // At fare level, only dual entries with a positive package fee or non-empty additional costs
    // count.
    val fareIndex = bill?.fare?.dual_price_list?.any {
        it.package_fee ?: 0 > 0 || it.additional_costs?.isNotEmpty().orFalse()
    }.orFalse()
    return index || fareIndex
}

/**
 * Each section is null when absent. Tips and additional costs come from the cash-side fields only,
 * and saveTips false leaves tips out.
 */
fun BillOrderModel.transformFeeSaveInfoModel(
    saveTips: Boolean = true,
): FeeSaveInfoModel {
    return FeeSaveInfoModel(
        discount = when(orderDiscountInfo != null) {
            true -> transformFeeSaveDiscountModel()
            false -> null
        },
        coupon = this.selectUserCoupon?.value?.let { listOf(it) },
        tips = when(getTipsAmount().value > 0 && saveTips) {
            true -> SaveTipsInfoModel(
                tipsType = tipsType ?: "",
                tipsValue = tipsValue ?: "",
                amount = tipsAmount.value,
            )
            false -> null
        },
        additionalCost = temporaryChargeList?.takeIf { it.isNotEmpty() }?.map {
            SaveTemporaryChargeModel(
                amount = it.price,
                name = it.type
            )
        },
        specialDiscount = when(this.hasSpecialDiscount()) {
            // A dish with a special discount but null share quantity has the discount checked by
            // hasSpecialDiscount yet is not sent.
            true -> dishList.filter {
                it.special_discount.value != null && it.specialDiscountDishShareQuantity != null
            }.map {
                transformFeeSaveSpecialDiscountModel(it)
            }
            false -> null
        },
    )
}

/**
 * Extra needing and option ids are joined with joinToString's default ", " separator, or "" when
 * there are none; the card-side special discount goes into modifiedSpecialDiscount.
 */
fun BillOrderModel.transformFeeSaveSpecialDiscountModel(dish: UnpaidDishesModel): SaveSpecialDiscountModel {
    return SaveSpecialDiscountModel(
        subId = dish.subOrderId,
        id = dish.dishesItem.id,
        spuId = dish.dishesItem.spuId,
        spuName = dish.dishesItem.spuName,
        specId = dish.dishesItem.spec.id,
        specName = dish.dishesItem.spec.name,
        extraNeeding = if (dish.dishesItem.extraNeedings.isNullOrEmpty()) "" else dish.dishesItem.extraNeedings!!.joinToString { it.id },
        extraOption = if (dish.dishesItem.extraOptions.isNullOrEmpty()) "" else dish.dishesItem.extraOptions!!.joinToString { it.id },
        originSpecialDiscount = dish.special_discount.value ,
        modifiedSpecialDiscount = dish.specialDiscountCard.value,
        shareQuantity = dish.specialDiscountDishShareQuantity,
        quantity = dish.specialDiscountDishQuantity,
    )
}

/**
 * defaultIndex is -1 without a discount, the amount-reason index for "amount", and the
 * percentage-reason index for any other type. Without a saved calculator model the output falls
 * back to empty texts, decimalPosition -1, input index 0, diff 0, solid false, 2 decimal places
 * and isInteger false.
 */
fun BillOrderModel.transformFeeSaveDiscountModel() = SaveDiscountInfoModel(
    discountType = this.orderDiscountInfo?.discountType ?: "",
    defaultIndex = when(this.orderDiscountInfo?.discountType) {
        null -> -1
        "amount" -> selectReasonAmountIndex.value
        else -> selectReasonPercentageIndex.value
    },
    otherReason = discountOtherReason.value ,
    calculatorOutput = SaveCalculatorOutputModel(
        this.saveDiscountCalculatorOutputModel?.showText?.value ?: "",
        this.saveDiscountCalculatorOutputModel?.calculatorValue?.value ?: "",
        this.saveDiscountCalculatorOutputModel?.decimalPosition?.value ?: -1,
        this.saveDiscountCalculatorOutputModel?.decimalInputIndex ?: 0,
        this.saveDiscountCalculatorOutputModel?.diffMoney ?: 0L,
        this.saveDiscountCalculatorOutputModel?.solid ?: false,
        this.saveDiscountCalculatorOutputModel?.decimalPlaces ?: 2,
        this.saveDiscountCalculatorOutputModel?.isInteger ?: false
    ),
)
