/*
 * Runs acceptOrderRequest on Dispatchers.IO and returns its result to the suspended caller.
 */
package com.fensaren.data.delivery.go_food

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun acceptOrderInBackground(repository: DralaRelRepository, orderId: String) = withContext(
   Dispatchers.IO){
   acceptOrderRequest(repository, orderId)
}
