/*
 * Pairs an extra-needing id with its value ids; Gson writes the list under value_ids.
 */
package com.fensaren.module_order.common.request.model

import com.google.gson.annotations.SerializedName

data class ExtraNeedingsParamsModel(val id: String, @SerializedName("value_ids") val valueIds: List<String>)
