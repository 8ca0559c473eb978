package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * The transactions whose tips are not entered yet, grouped by staff.
 */
data class UnEnterTipsModel(
    var staffs: List<UnEnterTipsStaffModel>? = null,
)

/**
 * One staff member's transactions without entered tips.
 */
data class UnEnterTipsStaffModel(
    var staff_name: String? = null,
    var items: List<UnEnterTipsItemModel>? = null,
)

/**
 * One transaction on the enter-tips list: its [amount], whether its tips are entered
 * ([enter_status]) and may still be changed ([can_modify]), and the tips already on it; the
 * order's table or meal number, bill number and checkout time name it on the list.
 */
data class UnEnterTipsItemModel(
    var checkout_record_id: String? = null,
    var amount: Long? = null,
    var enter_status: Boolean? = null,
    var can_modify: Boolean? = null,
    var is_settled: Boolean? = null,
    var third_party_payment_list: List<String>? = null,
    @SerializedName("transaction_id")
    var transactionId: String? = null,
    var tips: UnEnterTipsItemTipsModel? = null,
    var table_num: String? = null,
    var meal_number: String? = null,
    var bill_no: String? = null,
    var checkout_time: Long? = null,
) {
    fun is_settled(): Boolean = is_settled == true
}
