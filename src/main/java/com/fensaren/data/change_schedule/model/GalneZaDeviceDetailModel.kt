/*
 * Describes one device's name, model and net sales as optional strings.
 */
package com.fensaren.data.change_schedule.model

data class GalneZaDeviceDetailModel(
    val device_name: String? = null,
    val device_model: String? = null,
    val net_sales: String? = null,
)
