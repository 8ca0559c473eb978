package com.fensaren.data.online_pay.model

import com.google.gson.annotations.SerializedName

/**
 * A created online payment: [returnType] says what [returnValue] holds, "qr_code" (an image url
 * the customer scans) or "payment_code".
 */
data class CreateOnlinePayModel(
    @SerializedName("return_type")
    val returnType: String? = null,
    @SerializedName("return_value")
    val returnValue: String? = null,
)
