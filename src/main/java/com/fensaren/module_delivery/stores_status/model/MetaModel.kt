/*
 * Carries the pause end and reopening times as strings; either may be null.
 */
package com.fensaren.module_delivery.stores_status.model

data class MetaModel(
    val pauseEndingTime: String?,
    val reopeningTime: String?,
)
