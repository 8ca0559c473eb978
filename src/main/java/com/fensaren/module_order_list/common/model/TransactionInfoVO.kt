/*
 * Groups an order's payment list and change details with optional checkout operator, time and
 * tip-entry flag.
 */
package com.fensaren.module_order_list.common.model

/**
 * Fields after changeMethod have defaults, so callers can omit them; canTipsEnter is false unless
 * set.
 */
data class TransactionInfoVO(
    val transactionList: List<TransactionInfoItemVO>?,
    val changeAmount: Long?,
    val changeMethod: String?,
    // 结完账操作信息相关
    val operator: String? = null,
    val checkoutTime: Long? = null,
    val canTipsEnter: Boolean = false
)
