/*
 * Groups area, opening status and store data into one mutable holder; each part defaults to a
 * newly constructed instance.
 */
package com.fensaren.module_delivery.shopee_food.platform.model

data class PlatformInfoModel(
    var area: Area = Area(),
    var opening_status: OpeningStatus = OpeningStatus(),
    var store: Store = Store()
)
