/*
 * Wraps a suspending API call in a plain lambda and hands it to the executor's call, returning its
 * T or null.
 */
package com.fensaren.data.delivery.common.net

import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel
import remote.RequestExecutor

suspend inline fun <T> RequestExecutor.request(
    crossinline api: suspend () -> IDeliveryBaseModel<T>
): T? {
    val apiResult: suspend () -> IDeliveryBaseModel<T> = { api() }
    return call(apiResult)
}
