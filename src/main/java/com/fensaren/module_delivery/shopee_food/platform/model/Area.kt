/*
 * Mutable area record with defaulted id, nested ServiceTypeFlag and integer status.
 */
package com.fensaren.module_delivery.shopee_food.platform.model

data class Area(
    var id: String = "",
    var service_type_flag: ServiceTypeFlag = ServiceTypeFlag(),
    var status: Int = 0
)
