package com.fensaren.data.change_schedule.model

/**
 * The tips on a transaction: their [amount], the [payment_method] they were paid with, whether
 * they are settled and whether they were taken by a pre-authorisation.
 */
data class UnEnterTipsItemTipsModel(
    var amount: Long? = null,
    var payment_method: String? = null,
    var is_settled: Boolean? = null,
    var is_pre_auth: Boolean? = null,
) {
    fun is_settled(): Boolean = is_settled == true

    fun is_pre_auth(): Boolean = is_pre_auth == true
}
