package com.fensaren.data.table.model

import java.io.Serializable

/**
 * A gift card on an order line: its number, type and operation ("sales" or "reload") with the
 * amount of each, and whether the card may still be sold or reloaded.
 */
data class GiftCardInfoModel(
    var card_number: String? = null,
    var card_type: String? = null,
    var operate_type: String? = null,
    var reload_amount: Long? = null,
    var sales_amount: Long? = null,
    var balance: Long? = null,
    var amount_can_sales: Boolean? = null,
    var amount_can_reload: Boolean? = null,
) : Serializable {

    /** The amount of this card's operation: the reload amount for a reload, else the sale amount. */
    fun getSalePrice(): Long = if (operate_type == "reload") reload_amount ?: 0L else sales_amount ?: 0L

    /** The line of text shown for the card: its number. */
    fun getInfo(): String = card_number.orEmpty()
}
