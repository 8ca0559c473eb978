/*
 * A delivery platform's answer: the result data it carries, or null when it carries none (as for
 * an error).
 */
package com.fensaren.data.delivery.common.net.model

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(DeliveryModelTypeAdapterFactory::class)
interface IDeliveryBaseModel<T> {
    fun getResultData(): T?
}
