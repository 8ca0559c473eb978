package com.fensaren.module_order_list.common.model

/**
 * One transaction entry; every field nullable, no defaults, so each must be passed explicitly.
 */
data class TransactionInfoItemVO(
    val payChannel: String?,
    val paySubChannel: String?,
    val amount: Long?,
    val tipsAmount: Long?,
    val status: String?,
    val paymentMethodShow: String?,
    /** The tips of this payment can no longer be adjusted. */
    val isTipsAdjustmentDisabled: Boolean? = null,
)
