package com.fensaren.data.inventory.model

/**
 * One unit conversion rule of the shop: a weight read in from_unit_name is shown in to_unit_name
 * after multiplying by convert_ratio.
 */
data class UnitConversionModel(
    val from_unit_name: String = "",
    val to_unit_name: String = "",
    val convert_ratio: String = "1",
)
