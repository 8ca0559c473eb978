package com.fensaren.data.bar_tab.model

/**
 * Whether something asked about exists (e.g. an uncaptured bar tab transaction on a device).
 */
data class BarTabExistsModel(
    var is_exists: Boolean? = null,
)
