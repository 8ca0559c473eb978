package com.fensaren.module_order_list.common.model

import com.fensaren.data.order.model.detail_v2.CalculateMethod
import com.fensaren.data.order.model.detail_v2.TaxModel

/**
 * 账单信息VO: one bill (checkout) of an order as the order detail shows it: its number, order and
 * checkout record, its fare lines (products, discounts, fees, charges, taxes, rounding, cash
 * discount and voucher, total), status (e.g. PAID / CANCELLED / REFUNDED), whether it was paid by
 * gift card, and its payments ([transactionInfoList]), which the tips rules of BillInfoVO.kt read.
 */
data class BillInfoVO(
    val orderId: String? = null,
    val checkoutRecordId: String? = null,
    val billNo: String? = null,
    val dishesTotalExclTax: Long? = null,
    val discountTotal: Long? = null,
    val couponTotal: Long? = null,
    val serviceFee: BillFeeVO? = null,
    val gratuity: BillFeeVO? = null,
    val additionalCostList: List<BillChargeVO>? = null,
    val temporaryChargeList: List<BillChargeVO>? = null,
    val packageFee: Long? = null,
    val taxList: List<TaxModel>? = null,
    val commissionFeeList: List<BillChargeVO>? = null,
    val rounding: Long? = null,
    val cashDiscountTotal: Long? = null,
    val cashVoucher: Long? = null,
    val total: Long? = null,
    val status: String? = null,
    val isGiftCard: Boolean? = null,
    val transactionInfoList: TransactionInfoVO? = null,
)

/**
 * A fee of a bill charged as a share (service charge, gratuity): its amount and its rate in
 * percent, null when it is a fixed amount.
 */
data class BillFeeVO(
    val amount: Long? = null,
    val rate: String? = null,
)

/**
 * A named charge of a bill (additional cost, temporary charge, commission) and how it is worked
 * out ([calculateMethod]: a fixed amount or a share).
 */
data class BillChargeVO(
    val name: String = "",
    val amount: Long? = null,
    val calculateMethod: CalculateMethod = CalculateMethod(),
)
