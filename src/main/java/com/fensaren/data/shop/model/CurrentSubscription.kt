package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/**
 * The product a version is subscribed through and whether it renews automatically.
 */
data class CurrentSubscription(
    @SerializedName("product_id") val productId: String = "",
    @SerializedName("product_name") val productName: String = "",
    @SerializedName("auto_renewal_status") val autoRenewalStatus: String = "",
)
