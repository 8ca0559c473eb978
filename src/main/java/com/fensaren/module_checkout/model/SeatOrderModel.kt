/*
 * Holds the checkout state of one seat's order, with most amount and selection fields wrapped in
 * Compose MutableState or SnapshotStateList so that changes reach observing composables. The
 * extension functions read or reset that state in place rather than returning new instances, so
 * every holder of the same object sees the change.
 */
package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.totalAmount
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.data.order.model.CommissionFeeModel
import com.fensaren.data.order.model.detail_v2.PayRecord

/**
 * Most fields are var holders of mutable state, so the generated copy() shares those holders with
 * the original, and a change through either instance shows in both.
 */
data class SeatOrderModel(
    val tableNumber: String,
    val seatNumber: String,
    val dishList: List<UnpaidDishesModel>,
    var orderDiscountInfo: CalcDiscountAmountResult? = null,
    var currentOrderDiscountRate: Double = 0.00,
    var discountPrice: MutableState<Long>,
    var dishTaxName: String?,
    var dishTax: MutableState<Long>,
    var serviceFee: MutableState<Long>,
    var packageFee: Long,
    var isSelectedPackageFee: MutableState<Boolean>,
    var unpaidAdditionalCostList: SnapshotStateList<AdditionalCostModel>,
    var temporaryChargeList: SnapshotStateList<AdditionalChargeModel>,
    var commissionFeeList: SnapshotStateList<CommissionFeeModel>,
    var payable: MutableState<Long>,
    var selectUserCoupon: MutableState<UserCouponListModel?>,
    var selectUserCouponPrice: MutableState<Long>,
    var roundDownPrice: MutableState<Long>,
    var tipsAmount: MutableState<Long>,
    var tipsType: String? = null,
    var tipsValue: String? = null,
    var isPaid: Boolean = false,
    var payRecord: PayRecord? = null,//支付记录
    var isDishesInclusiveTax: Boolean?,//餐品金额是否含税
    var productAmountWithoutTax: Long,//产品不含税的金额/向下取整后不含税的金额
    var discountPriceName: MutableState<String>,
    var serviceFeeName: String?,
    var checkoutId: String? = null // 结账 id

)

/**
 * Clears the stored discount result, its amount and its rate together so the three stay
 * consistent.
 */
fun SeatOrderModel.deleteOrderDiscount() {
    orderDiscountInfo = null
    discountPrice.value = 0
    currentOrderDiscountRate = 0.0
}
/**
 * Yields packageFee only while the flag is true, e.g. 500 when selected and 0 otherwise; the
 * stored fee itself is kept.
 */
fun SeatOrderModel.getPackageFeeBySelectedStatus(): Long {
    return if (isSelectedPackageFee.value) packageFee else 0
}
fun SeatOrderModel.getTemporaryChargeFee(): Long {
    return temporaryChargeList.totalAmount()
}

/**
 * Zeroes the tip amount and sets its type and value back to null.
 */
fun SeatOrderModel.resetTips(){
    this.tipsAmount.value = 0
    this.tipsType = null
    this.tipsValue = null
}
