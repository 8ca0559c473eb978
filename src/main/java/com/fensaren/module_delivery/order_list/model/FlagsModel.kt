/*
 * Holds three boolean order flags that Gson maps from JSON keys; each stays false unless set.
 */
package com.fensaren.module_delivery.order_list.model

import com.google.gson.annotations.SerializedName

data class FlagsModel(
    @SerializedName("is_booking_order") val isBookingOrder: Boolean = false,
    @SerializedName("is_driver_arrived") val isDriverArrived: Boolean = false,
    @SerializedName("is_cod") val isCodOrder: Boolean = false
)
