/*
 * The electronic scale set up on this device, one row of electronic_scale per device id.
 */
package com.fensaren.export_db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "electronic_scale")
data class ElectronicScaleEntity(
    @PrimaryKey
    var device_id: String = "",
    var enable: Boolean = false,
    var electronic_scale_type: String? = null,
    // usb / serial / bluetooth
    var connect_type: String? = null,
    var usb_port: String? = null,
    var is_unit_conversion: Boolean = false,
    var weight_unit: String? = null,
    var sn: String? = null,
    var create_at: Long = 0L,
    var update_at: Long = 0L,
)
