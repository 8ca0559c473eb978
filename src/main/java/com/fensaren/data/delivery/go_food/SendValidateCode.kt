/*
 * Hands the parameter map unchanged to the API's login OTP request.
 */
package com.fensaren.data.delivery.go_food

suspend fun sendValidateCode(repository: DralaRelRepository, params: Map<String, Any>) =
   repository.api.requestLoginOtp(params)
