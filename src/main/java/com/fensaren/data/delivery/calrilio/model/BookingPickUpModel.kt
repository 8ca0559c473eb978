/*
 * Gson-mapped pick-up booking window whose start and end bounds default to zero.
 */
package com.fensaren.data.delivery.calrilio.model

import com.google.gson.annotations.SerializedName

data class BookingPickUpModel(

    @SerializedName("end_at")
    val endAt: Long = 0L,
    @SerializedName("start_at")
    val startAt: Long = 0L,
)
