/*
 * Holds one merchant's identity on a platform; logo, service status and token validity start empty
 * or false and can be changed later.
 */
package com.fensaren.module_delivery.stores_status.model

data class MerchantModel(
    val platform: String,
    val merchantId: String,
    val merchantName: String,
    var platform_logo_url: String = "",
    var platform_service_status: Boolean = false,
    var token_valid: Boolean = false
)
