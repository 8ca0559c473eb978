package com.fensaren.data.inventory.model

import com.google.gson.annotations.SerializedName

/** One row of the stock list: an item, its type (material or product), unit and stock on hand. */
data class InventoryListModel(
    val id: String? = null,
    val name: String? = null,
    val type: String? = null,
    @SerializedName("stock_unit")
    val stockUnit: String? = null,
    @SerializedName("available_num")
    val availableNum: Double? = null,
)
