/*
 * Server codes that are answers the app handles itself (each mapped to its own exception or
 * message by a repository), as opposed to failures: a response with one of these codes is still
 * logged, but not uploaded as an error report.
 */
package com.fensaren.project_common.net

object ErrorCodeSets {
    private val handledCodes: Set<Int> = setOf(
        1014, 2011,
        12009, 12011, 12015, 12018, 12024, 12025, 12031, 12038, 12303,
        15020, 15022, 15023, 15024,
        21010, 21011, 21012, 21013,
        28008, 28011, 28023, 29002, 30017, 32001,
    )

    fun codes(): Set<Int> = handledCodes

    fun ignoredCodes(): Set<Int> = handledCodes

    fun nonReportedCodes(): Set<Int> = handledCodes
}
