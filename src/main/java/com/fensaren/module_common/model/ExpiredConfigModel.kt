package com.fensaren.module_common.model

/**
 * One tier of the expiry reminder, from the global configuration's "expiration_reminder" list:
 * the reminder shows once the shop's version has at most left_expiration_days days left, with the
 * image, phone number and text the reminder dialog shows.
 */
data class ExpiredConfigModel(
    val left_expiration_days: Int? = null,
    val img: String? = null,
    val phone: String? = null,
    val text: String? = null,
)
