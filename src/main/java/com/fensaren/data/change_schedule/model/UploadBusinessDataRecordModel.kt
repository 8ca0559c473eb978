/*
 * One upload of the shop's business data (e.g. to the mall's server): what kind, the file and how
 * the upload went.
 */
package com.fensaren.data.change_schedule.model

data class UploadBusinessDataRecordModel(
    var id: String? = null,
    var business_type_name: String? = null,
    var file_info: UploadBusinessDataRecordFileInfo? = null,
    var upload_info: UploadBusinessDataRecordUploadInfo = UploadBusinessDataRecordUploadInfo(),
)

/**
 * How the upload went: its status and when it was made.
 */
data class UploadBusinessDataRecordUploadInfo(
    var status: String? = null,
    var upload_at: Long? = null,
)
