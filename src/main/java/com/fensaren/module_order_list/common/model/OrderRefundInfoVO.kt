package com.fensaren.module_order_list.common.model

/**
 * 订单退款信息VO
 *
 * @property server 服务员
 * @property amount 退款金额
 * @property reason 退款原因
 * @property time 退款时间戳
 */
data class OrderRefundInfoVO(
    val server: String?,
    val amount: Long?,
    val reason: String?,
    val time: Long? // 时间戳
)
