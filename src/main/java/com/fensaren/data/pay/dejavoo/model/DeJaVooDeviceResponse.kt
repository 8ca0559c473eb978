/*
 * Response with required data, respCode and respMessage strings, none of which may be null.
 */
package com.fensaren.data.pay.dejavoo.model

data class DeJaVooDeviceResponse(
    val data: String,
    val respCode: String,
    val respMessage: String
)
