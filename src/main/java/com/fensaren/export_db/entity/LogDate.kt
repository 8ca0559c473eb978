/*
 * Log date string that defaults to the current epoch milliseconds when constructed.
 */
package com.fensaren.export_db.entity

data class LogDate(
    var log_date: String = System.currentTimeMillis().toString(),
)
