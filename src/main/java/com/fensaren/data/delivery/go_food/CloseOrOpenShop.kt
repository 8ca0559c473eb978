package com.fensaren.data.delivery.go_food

import app.dralarel.api.DralaRelUserManager

/**
 * The restaurant id comes from the cached user, never from params.
 */
suspend fun closeOrOpenShop(repository: DralaRelRepository, params: Map<String, Any>) =
   repository.api.updateRestaurant(
      DralaRelUserManager.cache.restaurantId(),
      params)
