/*
 * Requests one order's details from the API by its id.
 */
package com.fensaren.data.delivery.go_food

suspend fun orderDetailRequest(repository: DralaRelRepository, orderId: String) =
   repository.api.getOrderDetails(orderId)
