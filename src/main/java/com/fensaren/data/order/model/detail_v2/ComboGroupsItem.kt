package com.fensaren.data.order.model.detail_v2

/**
 * The customer display names a dish's combo group ComboGroupsItem; it is [DishComboGroup].
 */
typealias ComboGroupsItem = DishComboGroup
