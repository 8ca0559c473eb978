/*
 * Holds an order's merchant fields; strings default empty, except company_id, which defaults null.
 */
package com.fensaren.data.order.model.detail_v2

data class OrderDetailMerchant (
    var shop_id: String = "",
    var shop_logo: String = "",
    var shop_name: String = "",
    var shop_phone: String = "",
    var store_code: String = "",
    var company_id: String? = null,
)
