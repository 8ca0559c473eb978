/*
 * Holds a settlement id, an upload record id and a file URL; none has a default, so each must be
 * passed, but any may be null.
 */
package com.fensaren.data.change_schedule.model

data class GalneZaSuccessModel(
    val business_data_upload_record_id: String?,
    val business_data_file_url: String?,
    val settlement_id: String?)
