/*
 * Holds the working state of one bill at checkout: its dishes, discounts, taxes, service fee,
 * gratuity, packaging and additional charges, coupon, round-down, tips, payable and paid amounts,
 * and payment records. Most amounts come in pairs, a plain field and a Card field, so both totals
 * are kept side by side. Most amounts sit in Compose MutableState or SnapshotStateList holders, so
 * composables reading them recompose when code writes to them, while plain fields such as
 * packageFee, tipsType or billId change without notifying any reader. No totals are computed here:
 * payable is stored, not derived from the other fields.
 */
package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.fee.model.CalcTaxModel
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.BillModel
import com.fensaren.data.checkout.model.PaymentInfoModel
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.data.order.model.CommissionFeeModel
import com.fensaren.data.order.model.detail_v2.PayRecord
import com.fensaren.data.shop.model.DiscountReason
import com.fensaren.module_common.calculator.model.CalculatorOutputModel

/**
 * As a data class, its equals, hashCode and copy use only these constructor parameters. copy() is
 * shallow, so the copy holds the same MutableState and list objects, and writing payable.value on
 * a copy changes the original's value too. Because the state fields are var, assigning a new
 * MutableState to a field is not observed by readers still holding the old holder; only writes to
 * .value are. selectReasonAmountIndex and selectReasonPercentageIndex start at -1, which is
 * outside any list index.
 */
data class BillOrderModel(
    var billId: String = "", //id，新生成的bill，先置为""
    val bill: BillModel? = null,
    var billIndex: Long = 0,
    val tableNumber: String = "",
    val seatNumber: String = "",
    var dishList: SnapshotStateList<UnpaidDishesModel>,
    val dualPriceEnable: MutableState<Boolean> = mutableStateOf(false),
    val isMixPayment: MutableState<Boolean> = mutableStateOf(false),

    var orderDiscountInfo: CalcDiscountAmountResult? = null,
    var orderDiscountInfoCard: CalcDiscountAmountResult? = null,

    var currentOrderDiscountRate: Double = 0.0, //订单折扣比例
    var discountPrice: MutableState<Long> = mutableStateOf(0),
    var discountPriceCard: MutableState<Long> = mutableStateOf(0),
    var dishTaxName: String? = null,
    var dishTax: MutableState<Long> = mutableStateOf(0),  //所有菜品的税之和，累加值
    var dishTaxCard: MutableState<Long> = mutableStateOf(0),  //所有菜品的税之和，累加值

    var serviceFee: MutableState<Long> = mutableStateOf(0),
    var serviceFeeCard: MutableState<Long> = mutableStateOf(0),

    var gratuity: MutableState<Long> = mutableStateOf(0),
    var gratuityCard: MutableState<Long> = mutableStateOf(0),

    var packageFee: Long = 0, //包装费
    var packageFeeCard: Long = 0, //包装费
    var splitBillPackageFeeList: SnapshotStateList<SplitBillPackageFeeModel>? = null, //包装费

    var splitBillUnpaidFixAmountAdditionalCostList: SnapshotStateList<AdditionalCostModel>? = null, //订单附加费
    var unpaidAdditionalCostList: MutableState<List<AdditionalCostModel>> = mutableStateOf(listOf()), //订单附加费
    var unpaidAdditionalCostListCard: MutableState<List<AdditionalCostModel>> = mutableStateOf(listOf()), //订单附加费

    var temporaryChargeList: SnapshotStateList<AdditionalChargeModel>? = null, //临时加收费用
    var temporaryChargeListCard: SnapshotStateList<AdditionalChargeModel>? = null, //临时加收费用

    var commissionFeeModel: MutableState<CommissionFeeModel> = mutableStateOf(CommissionFeeModel(0, "")),

    var payable: MutableState<Long> = mutableStateOf(0), //应付金额
    var payableCard: MutableState<Long> = mutableStateOf(0), //应付金额

    var cashDiscountTotal: MutableState<Long> = mutableStateOf(0), //混合支付或者刷卡时候的订单应用的折扣合计

    var paidAmount: MutableState<Long> = mutableStateOf(0),
    var selectUserCoupon: MutableState<UserCouponListModel?>? = null, //使用的优惠券
    var selectUserCouponPrice: MutableState<Long> = mutableStateOf(0), //用户优惠券价格
    var selectUserCouponPriceCard: MutableState<Long> = mutableStateOf(0), //用户优惠券价格

    var roundDownPrice: MutableState<Long> = mutableStateOf(0), //抹零金额
    var roundDownPriceCard: MutableState<Long> = mutableStateOf(0), //抹零金额

    var tipsAmount: MutableState<Long> = mutableStateOf(0), //小费金额
    var tipsAmountCard: MutableState<Long> = mutableStateOf(0), //小费金额

    var tipsType: String? = null, //小费类型
    var tipsValue: String? = null, // 小费值
    var tipsPrice: MutableState<Long> = mutableStateOf(0), //小费总价
    var tipsPriceCard: MutableState<Long> = mutableStateOf(0), //小费总价

    var isPaid: Boolean = false,
    var payRecord: PayRecord? = null,

    var isDishesInclusiveTax: Boolean? = null,

    var discountPriceName: MutableState<String>? = null,
    var serviceFeeName: String? = null,

    var checkoutId: String? = null,
    var status: String? = "created",
    var paymentInfoList: SnapshotStateList<PaymentInfoModel>? = null,
    var saveDiscountCalculatorOutputModel: CalculatorOutputModel? = null,
    var selectReasonAmountIndex: MutableState<Int> = mutableStateOf(-1),
    var selectReasonPercentageIndex: MutableState<Int> = mutableStateOf(-1),
    var discountReason: DiscountReason? = null,
    var discountReasonState: MutableState<String> = mutableStateOf("_"),
    var discountOtherReason: MutableState<String> = mutableStateOf(""),
) {
    // Declared in the body, so it is left out of equals, hashCode, toString and the componentN
    // functions: two bills that differ only in their tax lists compare equal, and copy() gives the
    // new instance its own empty list instead of these entries.
    val calcTaxModelList: SnapshotStateList<CalcTaxModel> = SnapshotStateList()

    // The taxes exempted on this bill, each with its cash and card amount (the customer display
    // lists them under the taxes). Body-declared like calcTaxModelList.
    val billExemptFeeList: SnapshotStateList<BillExemptFeeModel> = SnapshotStateList()
}
