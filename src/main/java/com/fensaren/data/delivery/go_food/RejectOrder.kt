/*
 * Switches to Dispatchers.IO and runs rejectOrderBlock there with the same arguments, then hands
 * its result back to the calling coroutine.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.RejectRequestModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun rejectOrder(repository: DralaRelRepository, orderId: String, params: RejectRequestModel) = withContext(
   Dispatchers.IO){
   rejectOrderBlock(repository, orderId, params)
}
