package com.fensaren.data.delivery.common.net.model

/**
 * A delivery platform's answer that arrived: the body read as the call's data type.
 */
data class DeliveryResultModel<T>(
    val data: T?
) : IDeliveryBaseModel<T> {
    override fun getResultData(): T? = data
}
