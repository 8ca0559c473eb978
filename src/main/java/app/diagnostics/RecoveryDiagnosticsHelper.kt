/*
 * Turns raw exit codes, stack traces and saved-state hints into short labels and a yes/no process
 * match for the recovery diagnostics. Every function is pure and keeps no state.
 */
package app.diagnostics

object RecoveryDiagnosticsHelper {
    // Labels for the ApplicationExitInfo reason codes.
    fun reasonLabel(reason: Int): String = when (reason) {
        0 -> "unknown"
        1 -> "exit_self"
        2 -> "signaled"
        3 -> "low_memory"
        4 -> "java_crash"
        5 -> "native_crash"
        6 -> "anr"
        7 -> "initialization_failure"
        8 -> "permission_change"
        9 -> "excessive_resource"
        10 -> "user_requested_or_legacy_package_change"
        11 -> "user_stopped"
        12 -> "dependency_died"
        13 -> "other"
        14 -> "freezer"
        15 -> "package_state_change"
        16 -> "package_updated"
        else -> "unrecognized"
    }

    /**
     * Keeps at most the first eight frames under the filtered prefix. Diagnostics classes are
     * skipped so the capture helpers don't crowd out their callers.
     */
    fun appFrames(error: Throwable): List<String> = error.stackTrace
        .filter {
            it.className.startsWith("com.fensaren.") &&
                !it.className.contains(".diagnostics.")
        }
        .take(8)
        .map { "${it.className}.${it.methodName}:${it.lineNumber}" }

    /**
     * Example: previous pid 1234 started at 1000, an exit for pid 1234 at 5000 and a current start
     * at 6000 give true. An exit at 7000 fails the upper bound. A pid or start time of 0, as a
     * missing marker gives, never matches.
     */
    fun matchesProcess(
        exitPid: Int,
        exitWallMs: Long,
        previousPid: Int,
        previousStartedWallMs: Long,
        currentStartedWallMs: Long
    ): Boolean = previousPid > 0 &&
        exitPid == previousPid &&
        previousStartedWallMs > 0 &&
        exitWallMs >= previousStartedWallMs &&
        exitWallMs <= currentStartedWallMs

    /**
     * Boot ids are random per process, so an equal id means recreation in the same process.
     */
    fun restorationOrigin(
        hasSavedState: Boolean,
        previousBootId: String?,
        currentBootId: String
    ): String = when {
        !hasSavedState -> "fresh_activity"
        previousBootId.isNullOrBlank() -> "saved_state_origin_unknown"
        previousBootId == currentBootId -> "same_process_recreation"
        else -> "process_restoration"
    }
}
