package com.fensaren.data.shop.model

/**
 * The product a version is subscribed through and whether it renews automatically.
 */
data class CurrentSubscription(
    val productId: String = "",
    val productName: String = "",
    val autoRenewalStatus: String = "",
)
