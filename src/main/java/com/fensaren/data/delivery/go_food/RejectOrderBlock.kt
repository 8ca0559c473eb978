package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.RejectRequestModel

/**
 * Cancels the order on the platform with the reason in params; rejectOrder runs it on IO.
 */
suspend fun rejectOrderBlock(repository: DralaRelRepository, orderId: String, params: RejectRequestModel) =
   repository.api.cancelOrder(orderId, params)
