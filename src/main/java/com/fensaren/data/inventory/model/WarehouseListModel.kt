package com.fensaren.data.inventory.model

/** A warehouse that the stock list can be filtered by. */
data class WarehouseListModel(
    val id: String? = null,
    val name: String? = null,
)
