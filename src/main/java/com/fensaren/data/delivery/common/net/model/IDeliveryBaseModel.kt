/*
 * A delivery platform's answer: the result data it carries, or null when it carries none (as for
 * an error).
 */
package com.fensaren.data.delivery.common.net.model

interface IDeliveryBaseModel<T> {
    fun getResultData(): T?
}
