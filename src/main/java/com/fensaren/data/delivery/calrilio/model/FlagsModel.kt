package com.fensaren.data.delivery.calrilio.model

import com.google.gson.annotations.SerializedName

/**
 * Flags of a delivery order: booked for later, cash on delivery, the driver has arrived.
 */
data class FlagsModel(
    @SerializedName("is_booking_order")
    val isBookingOrder: Boolean = false,
    @SerializedName("is_cod_order")
    val isCodOrder: Boolean = false,
    @SerializedName("is_driver_arrived")
    val isDriverArrived: Boolean = false,
)
