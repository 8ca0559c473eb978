/*
 * What a printer prints: the order (receipt) settings and the kitchen settings, each a list.
 */
package com.fensaren.export_db.entity

data class PrinterSetting(
    var order_setting_list: List<OrderSetting>? = null,
    var kitchen_setting_list: List<KitchenSetting>? = null,
)
