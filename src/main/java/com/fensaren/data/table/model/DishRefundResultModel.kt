/*
 * Gson maps the JSON key food_back_record_id onto the nullable dishRefundRecordId.
 */
package com.fensaren.data.table.model

import com.google.gson.annotations.SerializedName

data class DishRefundResultModel(
    @SerializedName("food_back_record_id")
    val dishRefundRecordId: String? = null
)
