/*
 * Failure response model: holds the error, a code of -1 when unset and a message, and never yields
 * result data.
 */
package com.fensaren.data.delivery.common.net.model

data class DeliveryErrorModel<T>(
    var error: Throwable? = null,
    var errorCode: Int = -1,
    var errorMessage: String? = ""
) : IDeliveryBaseModel<T> {
    override fun getResultData(): T? = null
}
