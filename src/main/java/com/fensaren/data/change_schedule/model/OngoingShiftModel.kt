package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * The answer of have_ongoing_shift/{shop_id}: whether the shift feature is activated and whether
 * a shift is running.
 */
data class OngoingShiftModel(
    @SerializedName("shift_feature_status")
    val shiftFeatureStatus: String? = null,
    @SerializedName("have_on_going_shift")
    val haveOnGoingShift: Boolean? = null,
)
