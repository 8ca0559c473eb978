/*
 * Passes the order id straight to the API's merchant accept call.
 */
package com.fensaren.data.delivery.go_food

suspend fun acceptOrderRequest(repository: DralaRelRepository, orderId: String) =
   repository.api.acceptMerchantOrder(orderId)
