package com.fensaren.calrilio

import ui.LogTree

// Configure at application startup: suppresses all log output
class LogSuppressor : LogTree() {
    /**
     * Returns false for every priority and tag, so nothing is written.
     */
    override fun isLoggable(priority: Int, tag: String?): Boolean {
        return false
    }
}
