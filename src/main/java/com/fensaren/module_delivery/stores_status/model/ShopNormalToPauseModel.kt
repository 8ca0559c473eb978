/*
 * Holds two Boolean flags that Gson reads from the JSON keys isFirstStepSuccess and
 * isSecondStepSuccess.
 */
package com.fensaren.module_delivery.stores_status.model

import com.google.gson.annotations.SerializedName

data class ShopNormalToPauseModel(
    @SerializedName("isFirstStepSuccess")
    val isFirstStepSuccess: Boolean,
    @SerializedName("isSecondStepSuccess")
    val isSecondStepSuccess: Boolean
)
