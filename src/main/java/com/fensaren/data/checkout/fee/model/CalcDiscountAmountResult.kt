package com.fensaren.data.checkout.fee.model

/**
 * A calculated order discount: the part off the price without tax (amount_without_tax), the
 * part off the tax (amount_with_tax), the entered value limited to the discountable amount
 * (orign_value), the discount type ("amount" or "percent") and, for fee v2, the discount spread
 * over the dishes.
 */
data class CalcDiscountAmountResult(
    val amount_without_tax: Long = 0L,
    val orign_value: Long = 0L,
    val amount_with_tax: Long = 0L,
    val discountType: String? = null,
    val feeV2CalcOrderDiscountResultModel: FeeV2CalcOrderDiscountResultModel? = null,
) {
    val discount: Long
        get() = amount_without_tax

    val taxDicountAmount: Long
        get() = amount_with_tax
}

/**
 * The discount to show and take: with isTaxDiscount the tax part is added to the part without
 * tax. It is never more than the bill's total amount nor below 0; payAmount is what is left to pay.
 */
fun CalcDiscountAmountResult.getDiscount(
    payAmount: Long,
    totalAmount: Long,
    isTaxDiscount: Boolean,
): Long {
    val amount = if (isTaxDiscount) discount + taxDicountAmount else discount
    return amount.coerceAtMost(totalAmount).coerceAtLeast(0L)
}
