package com.fensaren.data.crm.model

/**
 * One state a buyer address can be in: its code and the label shown.
 */
data class AddressStateOptionModel(
    val code: String,
    val label: String,
)
