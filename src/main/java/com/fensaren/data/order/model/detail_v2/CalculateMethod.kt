/*
 * Serializable tax calculation rule whose id, type, value and rounding unit are all kept as
 * strings.
 */
package com.fensaren.data.order.model.detail_v2

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson reads the tax_info key into tax; by default the other properties map by their own names.
 */
data class CalculateMethod(
    var tax_id: String = "",
    var taken_type: String = "",
    var value: String = "",
    var round_unit: String = "",
    val is_taxable: Boolean = false,
    @SerializedName("tax_info")
    val tax: TaxModel? = null
): Serializable
