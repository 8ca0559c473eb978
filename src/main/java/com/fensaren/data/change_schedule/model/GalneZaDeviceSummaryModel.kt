/*
 * Wraps an optional list of per-device detail entries, null by default.
 */
package com.fensaren.data.change_schedule.model

data class GalneZaDeviceSummaryModel(
    val details: List<GalneZaDeviceDetailModel>? = null
)
