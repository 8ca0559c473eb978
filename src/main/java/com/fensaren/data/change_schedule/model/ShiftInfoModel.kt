package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * The answer of the current-shift query: whether the shift feature is activated, the ongoing
 * shifts and their summary.
 */
data class ShiftInfoModel(
    @SerializedName("shift_feature_status")
    val shiftFeatureStatus: String? = null,
    val items: List<ShiftInfoItemModel>? = null,
    /** All ongoing shifts taken together, as one shift. */
    val summary: ShiftInfoItemModel? = null,
)
