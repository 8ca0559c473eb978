/*
 * Decides from a list of bills whether the tip entry and the tip-pending states are shown.
 */
@file:JvmName("BillInfoVOKt")

package com.fensaren.module_order_list.common.model

/**
 * 是否显示小费按钮
 */
fun List<BillInfoVO>?.canTipsEnter():Boolean{
    if (this.isNullOrEmpty()){
        return false
    }
    // The button is shown unless every bill is cancelled or every bill is refunded without tip
    // entry, so one CANCELLED and one PAID bill still show it.
    val allCancelled = all { it.status == "CANCELLED" }
    val allRefundedWithoutTip = all { it.status == "REFUNDED" && it.transactionInfoList?.canTipsEnter != true }
    return !allCancelled && !allRefundedWithoutTip
}

/**
 * 是否显示小费待提交
 */
fun List<BillInfoVO>?.isShowTipPending():Boolean{
    // A null list gives false here.
    val hasTipAmount = this?.any { it.transactionInfoList?.transactionList?.any { transaction -> (transaction.tipsAmount ?: 0L) > 0L } == true } ?: false
    val canTipsEnter = this?.any { it.transactionInfoList?.canTipsEnter == true } ?: false
    return !hasTipAmount && canTipsEnter
}
