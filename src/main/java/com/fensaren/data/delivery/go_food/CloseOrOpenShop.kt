/*
 * Sends the given params as a restaurant update, keyed by whatever restaurant id
 * DralaRelUserManager holds at call time.
 */
package com.fensaren.data.delivery.go_food

import app.dralarel.api.DralaRelUserManager
import app.dralarel.api.getRestaurantId

suspend fun closeOrOpenShop(repository: DralaRelRepository, params: Map<String, Any>) =
   repository.api.updateRestaurant(
      DralaRelUserManager.getRestaurantId(),
      params)
