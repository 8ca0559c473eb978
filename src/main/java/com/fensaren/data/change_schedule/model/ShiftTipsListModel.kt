package com.fensaren.data.change_schedule.model

/**
 * The tips of a shift: their total, by kind (cash, third-party payment, other, gratuity) and the
 * tips one by one (tips_list, and tips_items as the shift report gives them).
 */
data class ShiftTipsListModel(
    var tips_total: Long? = null,
    var tips_list: List<ShiftTipsModel>? = null,
    var cash_tips: Long? = null,
    var third_party_payment_tips: Long? = null,
    var non_cash_tips: Long? = null,
    var gratuity: Long? = null,
    var tips_items: List<ShiftTipsModel>? = null,
    // How many card payments of the shift still wait for their tips to be entered.
    var un_enter_tips_count: Long? = null,
)
