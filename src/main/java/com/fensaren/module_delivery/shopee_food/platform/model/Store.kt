/*
 * Holds one store record as a mutable Kotlin data class, with a default for every property so it
 * can be built with no arguments and filled in field by field; the nested Flag and
 * ShopeeLocationModel values group related settings.
 */
package com.fensaren.module_delivery.shopee_food.platform.model

import com.fensaren.module_delivery.shopee_food.order.model.ShopeeLocationModel

/**
 * Every property is a var: numbers default to zero, strings to empty, nested types to fresh
 * defaults, and surcharge_intervals to a bare Any. Equality, hashCode and copy cover all
 * properties, so changing one after storing the object in a hash-based set or map changes its
 * hash.
 */
data class Store(
    var auto_confirmed: Int = 0,
    var auto_confirmed_enabled: Int = 0,
    var banner: String = "",
    var brand_id: String = "",
    var business_info_added: Int = 0,
    var commission_rate: Int = 0,
    var contact_phone: String = "",
    var delivery_distance: Int = 0,
    var delivery_distance_mode: Int = 0,
    var dff_mode: Int = 0,
    var dff_setting: Int = 0,
    var driver_modify_order_enabled: Int = 0,
    var email: String = "",
    var flag: Flag = Flag(),
    var id: String = "",
    var is_instant_prep: Int = 0,
    var is_use_merchant_app: Int = 0,
    var is_use_wallet: Int = 0,
    var location: ShopeeLocationModel = ShopeeLocationModel(),
    var logo: String = "",
    var menu_editor: String = "",
    var merchant_id: String = "",
    var min_spend: String = "",
    var modify_order_mode: Int = 0,
    var name: String = "",
    var opening_status: Int = 0,
    var partner_type: Int = 0,
    var postal_code: String = "",
    var preparation_time: Int = 0,
    var rating_score: Double = 0.0,
    var rating_total: Int = 0,
    var register_time: Long = 0L,
    var service_charge_fee_rate: Int = 0,
    var service_fee: String = "",
    var status: Int = 0,
    var status_reason: Int = 0,
    var status_reason_remark: String = "",
    var status_reasons: List<Any> = listOf(),
    var surcharge_intervals: Any = Any(),
    var tag_id: String = "",
    var tax_rate: Int = 0
)
