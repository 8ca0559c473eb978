/*
 * A group of extras of a dish (options, needings, modifiers/add-ons, toppings): its values and how
 * many may be chosen. type is set to option or needing when the groups are merged.
 */
package com.fensaren.export_db.entity

data class ExtraModel(
    var id: String = "",
    var name: String? = null,
    var type: String? = null,
    var stock_status: String? = null,
    var values: List<ExtraNeedingValue>? = null,
    var choose_limit: ChooseLimit = ChooseLimit(),
    var is_auto_collapsible: Boolean? = null,
    var enable_single_item_multi_selection: Boolean? = null,
    var enable_multi_price: Boolean? = null,
)

/**
 * How many values of a group must and may be chosen.
 */
data class ChooseLimit(
    var min_choose: Int = 0,
    var max_choose: Int = 0,
)
