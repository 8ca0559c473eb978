/*
 * Pairs an option id with its value ids; Gson writes the list under value_ids.
 */
package com.fensaren.module_order.common.request.model

import com.google.gson.annotations.SerializedName

data class ExtraOptionsParamsModel(val id: String, @SerializedName("value_ids") val valueIds: List<String>)
