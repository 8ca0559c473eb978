package com.fensaren.data.bar_tab.model

/**
 * The shop's bar tabs.
 */
data class BarTabListModel(
    var items: List<BarTabListItemModel>? = null,
)
