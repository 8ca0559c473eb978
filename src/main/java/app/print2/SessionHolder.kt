/*
 * Keeps one app-wide, assignable coroutine Job reference, null when none is held.
 */
package app.print2

import kotlinx.coroutines.Job

object SessionHolder {
    var value: Job? = null
}
