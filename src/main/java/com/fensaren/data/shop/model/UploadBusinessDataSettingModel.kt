package com.fensaren.data.shop.model

/**
 * Where the business data is uploaded to (an SFTP host of the mall) and whether it is.
 */
data class UploadBusinessDataSettingModel(
    val host: String? = null,
    val is_upload_business_data: Boolean? = null,
    val merchant_id: String? = null,
    val port: Int? = null,
    val username: String? = null,
    val password: String? = null,
)
