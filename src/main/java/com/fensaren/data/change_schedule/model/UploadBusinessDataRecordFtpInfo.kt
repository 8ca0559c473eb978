/*
 * Holds an FTP host and port, either of which may be null.
 */
package com.fensaren.data.change_schedule.model

data class UploadBusinessDataRecordFtpInfo(
	val host: String?,
	val port: Int?
)
