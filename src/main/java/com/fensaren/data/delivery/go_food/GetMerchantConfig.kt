/*
 * Fetches the merchant config from the API with no arguments.
 */
package com.fensaren.data.delivery.go_food

suspend fun getMerchantConfig(repository: DralaRelRepository) =
   repository.api.getMerchantConfig()
