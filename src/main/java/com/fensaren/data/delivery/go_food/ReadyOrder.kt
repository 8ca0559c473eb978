/*
 * Marks an order ready. A true delivery flag calls the merchant action update, and false calls the
 * food prepared call, with the same order id and params.
 */
package com.fensaren.data.delivery.go_food

suspend fun readyOrder(repository: DralaRelRepository, isDelivery: Boolean, orderId: String, params: Map<String, Any>) =
   when (isDelivery) {
      true -> repository.api.updateMerchantAction(orderId, params)
      false -> {
         repository.api.markFoodPrepared(orderId, params)
      }
   }
