/*
 * Holds a file's name, URL and creation time; the name and URL may be null.
 */
package com.fensaren.data.change_schedule.model

data class UploadBusinessDataRecordFileInfo(
	val create_at: Long,
	val name: String?,
	val url: String?
)
