package com.fensaren.data.pay.pax_si.model

/**
 * Without SerializedName, these property names must match the JSON keys.
 */
data class PaxInitResponse(
    val sn: String,
    val name: String,
)
