package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

/**
 * Without SerializedName, these property names must match the JSON keys; the model name is kept
 * under "name".
 */
data class PaxInitResponse(
    val sn: String,
    @SerializedName("name")
    val modelName: String,
)
