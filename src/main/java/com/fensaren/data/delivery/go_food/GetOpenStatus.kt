/*
 * Asks the API for the open status of the restaurant whose id DralaRelUserManager currently holds.
 */
package com.fensaren.data.delivery.go_food

import app.dralarel.api.DralaRelUserManager
import app.dralarel.api.getRestaurantId

suspend fun getOpenStatus(repository: DralaRelRepository) =
   repository.api.getRestaurantOpenStatus(
      DralaRelUserManager.getRestaurantId())
