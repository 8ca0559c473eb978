/*
 * Fetches the user config from the API with no arguments.
 */
package com.fensaren.data.delivery.go_food

suspend fun getUserConfig(repository: DralaRelRepository) =
   repository.api.getUserConfig()
