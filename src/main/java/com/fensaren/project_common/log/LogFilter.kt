/*
 * Which log entries are reported: a level, a sampling rate and the keys it applies to. Stored as
 * JSON in the cache and handed to ErrorReporter.
 */
package com.fensaren.project_common.log

data class LogFilter(
    val level: Int = 0,
    val rate: Int = 0,
    val keys: ArrayList<String> = ArrayList(),
)
