/*
 * One open-price dish line of an order: the dish and SKU, quantity, the price entered and whether
 * it was changed, and the extras chosen.
 */
package com.fensaren.data.order.model.detail_v2

data class OpenPriceListModel(
    var id: String? = null,
    var spu_name: String? = null,
    var sku_name: String? = null,
    var quantity: Int = 0,
    var price: Long? = null,
    var is_change_price: Boolean? = null,
    var extra_option_list: List<ExtraOptions>? = null,
    var extra_needing_list: List<ExtraNeeding>? = null,
)
