package com.fensaren.export_delivery.model

/**
 * The delivery merchants authorised for a shop.
 */
data class AuthMerchantListModel(
    var merchantList: List<AuthMerchantModel>? = null
)
