/*
 * Tracks job completion counts for one business id.
 */
package com.fensaren.data.report.model

data class EndOfDayStatusModel(
    val biz_id: String = "",
    val job_count: Int = 0,
    val job_complete: Int = 0
) {
    /**
     * True while job_complete is below job_count, e.g. 3 of 5, and false once they are equal.
     */
    val isProcessing: Boolean get() = job_count > job_complete
}
