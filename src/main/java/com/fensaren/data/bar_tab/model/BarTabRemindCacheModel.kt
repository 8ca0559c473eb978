package com.fensaren.data.bar_tab.model

/**
 * The bar tab reminders already shown in a shop, one "<reminder key><bar tab id>" entry each.
 */
data class BarTabRemindCacheModel(
    var remindList: MutableList<String>? = mutableListOf(),
)
