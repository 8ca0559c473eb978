/*
 * Gson-mapped attendance location pairing a coordinate model with a detail string.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class AttendanceLocationModel(
    @SerializedName("coordinate") val coordinate: AttendanceCoordinateModel,
    @SerializedName("detail") val detail: String
)
