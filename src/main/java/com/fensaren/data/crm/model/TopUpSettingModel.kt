package com.fensaren.data.crm.model

/**
 * The company's top-up (wallet reload) setting.
 */
data class TopUpSettingModel(
    var status: String? = null,
    var is_open: Boolean? = null,
    // Whether the cashier may top up a customer's balance.
    var allow_top_up_at_cashier: Boolean? = null,
)
