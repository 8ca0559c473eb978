package com.fensaren.export_delivery.model

/**
 * One authorised delivery merchant; platform names its delivery platform (empty when unset).
 */
data class AuthMerchantModel(
    var platform: String = ""
)
