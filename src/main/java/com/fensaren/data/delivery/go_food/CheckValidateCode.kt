/*
 * Hands the parameter map unchanged to the API's token validation call.
 */
package com.fensaren.data.delivery.go_food

suspend fun checkValidateCode(repository: DralaRelRepository, param: Map<String, Any>) =
   repository.api.validateToken(param)
