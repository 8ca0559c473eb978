/*
 * A gift card as the server describes it: whether it exists, can be sold, its type and status
 * (e.g. unactivated, frozen).
 */
package com.fensaren.data.crm.model

data class GiftCardDetailModel(
    var card_number: String? = null,
    var card_type: String? = null,
    var status: String? = null,
    var is_exists: Boolean? = null,
    var is_can_sales: Boolean? = null,
)
