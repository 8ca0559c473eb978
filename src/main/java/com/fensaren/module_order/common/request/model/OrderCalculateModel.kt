package com.fensaren.module_order.common.request.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.order.model.detail_v2.AdditionalCost

/**
 * @param discountAmount       订单优惠总金额
 * @param discountTotalPrice   订单折扣总金额
 * @param originTotalPrice     订单原始总金额
 */
data class OrderCalculateModel(
    @SerializedName("discount_amount")
    val discountAmount: Long,
    @SerializedName("discount_total_price")
    val discountTotalPrice: Long,
    @SerializedName("origin_total_price")
    val originTotalPrice: Long,
    @SerializedName("additional_costs")
    val additionalCosts: List<AdditionalCost>?
)
