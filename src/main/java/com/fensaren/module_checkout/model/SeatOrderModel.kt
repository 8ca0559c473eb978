package com.fensaren.module_checkout.model

import com.fensaren.data.checkout.model.totalAmount

fun SeatOrderModel.deleteOrderDiscount() {
    orderDiscountInfo = null
    discountPrice.value = 0
    currentOrderDiscountRate = 0.0
}
/**
 * Returns 0 while unselected, but packageFee is not cleared, so selecting it again restores the
 * fee.
 */
fun SeatOrderModel.getPackageFeeBySelectedStatus(): Long {
    return if (isSelectedPackageFee.value) packageFee else 0
}
fun SeatOrderModel.getTemporaryChargeFee(): Long {
    return temporaryChargeList.totalAmount()
}

fun SeatOrderModel.resetTips(){
    this.tipsAmount.value = 0
    this.tipsType = null
    this.tipsValue = null
}
