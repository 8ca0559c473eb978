package com.fensaren.project_common.net

/**
 * Identifies one request in the logs: its trace id and why it was made.
 */
data class RequestTrace(
    val traceId: String,
    val reason: String? = null,
)
