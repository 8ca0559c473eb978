package com.fensaren.data.checkout.model

import com.fensaren.data.crm.model.UserCouponListModel
import com.google.gson.annotations.SerializedName

/**
 * One bill of a split as it is saved: its dishes (each with its share), fixed additional costs,
 * package fee, seat and the fee settings chosen for it.
 */
data class BillListItemModel(
    @SerializedName("bill_id")
    val billId: String = "",
    @SerializedName("bill_index")
    val billIndex: Long = 0L,
    @SerializedName("cost_additions")
    val costAdditions: List<SaveBillAdditionalCostModel>? = null,
    val dishes: List<SaveBillDishesItemModel> = emptyList(),
    @SerializedName("package_fee")
    val packageFee: Long = 0L,
    @SerializedName("seat_number")
    val seatNumber: String = "",
    @SerializedName("fee_save_info")
    val feeSaveInfoModel: FeeSaveInfoModel? = null,
)

/** A fixed additional cost carried by a saved bill. */
data class SaveBillAdditionalCostModel(
    val amount: Long? = null,
    val name: String? = null,
)

/** A dish line of a saved bill and the share of it that the bill takes. */
data class SaveBillDishesItemModel(
    val id: String = "",
    val quantity: Int = 0,
    @SerializedName("sub_id")
    val subId: String? = null,
    @SerializedName("share_quantity")
    val shareQuantity: ShareQuantity? = null,
)

/** The discount, coupon, tips, temporary charges and special discounts chosen for a bill. */
data class FeeSaveInfoModel(
    val discount: SaveDiscountInfoModel? = null,
    val coupon: List<UserCouponListModel>? = null,
    val tips: SaveTipsInfoModel? = null,
    @SerializedName("additional_cost")
    val additionalCost: List<SaveTemporaryChargeModel>? = null,
    @SerializedName("special_discount")
    val specialDiscount: List<SaveSpecialDiscountModel>? = null,
)

/** The order discount chosen: its type, the reason picked (index, or the other reason) and the calculator's state. */
data class SaveDiscountInfoModel(
    @SerializedName("discount_type")
    val discountType: String = "",
    @SerializedName("default_index")
    val defaultIndex: Int = -1,
    @SerializedName("other_reason")
    val otherReason: String = "",
    @SerializedName("calculator_output")
    val calculatorOutput: SaveCalculatorOutputModel? = null,
)

/** What the discount calculator showed, so that it opens again in the same state. */
data class SaveCalculatorOutputModel(
    @SerializedName("show_text")
    val showText: String = "",
    @SerializedName("calculator_value")
    val calculatorValue: String = "",
    @SerializedName("decimal_position")
    val decimalPosition: Int = -1,
    @SerializedName("decimal_input_index")
    val decimalInputIndex: Int = 0,
    @SerializedName("diff_money")
    val diffMoney: Long = 0L,
    val solid: Boolean = false,
    @SerializedName("decimal_places")
    val decimalPlaces: Int = 2,
    @SerializedName("is_integer")
    val isInteger: Boolean = false,
)

/** The tips chosen for a bill: type, the value entered and the amount. */
data class SaveTipsInfoModel(
    @SerializedName("tips_type")
    val tipsType: String = "",
    @SerializedName("tips_value")
    val tipsValue: String = "",
    val amount: Long = 0L,
)

/** A temporary charge of a saved bill. */
data class SaveTemporaryChargeModel(
    val amount: Long = 0L,
    val name: String = "",
)

/** The special discount put on one dish of a saved bill, before and after it was changed. */
data class SaveSpecialDiscountModel(
    @SerializedName("sub_id")
    val subId: String? = null,
    val id: String = "",
    @SerializedName("spu_id")
    val spuId: String = "",
    @SerializedName("spu_name")
    val spuName: String = "",
    @SerializedName("spec_id")
    val specId: String = "",
    @SerializedName("spec_name")
    val specName: String = "",
    @SerializedName("extra_needing")
    val extraNeeding: String = "",
    @SerializedName("extra_option")
    val extraOption: String = "",
    @SerializedName("origin_special_discount")
    val originSpecialDiscount: SpecialDiscountModel? = null,
    @SerializedName("modified_special_discount")
    val modifiedSpecialDiscount: SpecialDiscountModel? = null,
    @SerializedName("share_quantity")
    val shareQuantity: ShareQuantity? = null,
    val quantity: Int = 0,
)
