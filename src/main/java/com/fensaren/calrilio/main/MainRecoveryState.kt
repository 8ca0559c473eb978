package com.fensaren.calrilio.main

/**
 * Where MainViewModel.restoreRuntime stands in bringing the runtime session back: LOADING while
 * it runs, READY once the session and shop are restored, NEEDS_LOGIN when no session can be
 * restored, FAILED when the restore fails otherwise.
 */
enum class MainRecoveryState {
    LOADING,
    READY,
    NEEDS_LOGIN,
    FAILED,
}
