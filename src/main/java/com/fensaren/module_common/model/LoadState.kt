package com.fensaren.module_common.model

/** Where a screen's loading stands: not started, under way, done, or failed. */
enum class LoadState {
    NoLoading,
    Loading,
    Completed,
    Error
}
