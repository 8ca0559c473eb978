/*
 * Derives two display flags from a nullable list of bills: one for the tips entrance and one for a
 * pending tip change. Both read each bill's transactionInfoList and change no state.
 */
package com.fensaren.module_order_list.common.model

/*** 显示入口的条件**/
fun List<BillInfoVO>?.canTipsEnter(): Boolean {
    if (this.isNullOrEmpty()) return false

    fun isAllOrder(condition: (BillInfoVO) -> Boolean): Boolean {
        return this.all(condition)
    }

    fun isAnyOrder(condition: (BillInfoVO) -> Boolean): Boolean {
        return this.any(condition)
    }

    val allOrdersCancelled = isAllOrder { it.status == "CANCELLED" }
    // A refunded bill counts here only when its own canTipsEnter is false or null, so one refunded
    // bill with true keeps this false.
    val allOrdersRefundedWithExpiredTips =
        isAllOrder { it.status == "REFUNDED" && it.transactionInfoList?.canTipsEnter != true }


    // 礼券扫码
    val isAnyGiftCard = isAnyOrder { it.isGiftCard == true }

    // 是否显示入口
    val isShowEntrance =
        !allOrdersCancelled &&
                !allOrdersRefundedWithExpiredTips &&
                // 当前扫码礼券不显示入口
                !isAnyGiftCard

    return isShowEntrance
}


/***
 * 是否显示小费是否正在更改中
 ***/
fun List<BillInfoVO>?.isShowTipPending(): Boolean {
    val transactionList = this?.flatMap { it.transactionInfoList?.transactionList ?: listOf() }
        ?: listOf()


    // The isNotEmpty check means bills with no transactions never count as all disabled.
    val allOrdersTipsAdjustmentDisabled =
        transactionList.isNotEmpty() && transactionList.all { it.isTipsAdjustmentDisabled == true }
    val isAnyTips = this?.any {
        // A missing tipsAmount counts as 0, so only a positive tip hides the pending state.
        it.transactionInfoList?.transactionList?.any { (it.tipsAmount ?: 0) > 0 } == true
    } == true


    val isShowHandleAddToTips = this?.any { it.transactionInfoList?.canTipsEnter ?: false } == true

    val isShowTipsPendingChange =
        !allOrdersTipsAdjustmentDisabled &&
                !isAnyTips &&
                isShowHandleAddToTips

    return isShowTipsPendingChange
}
