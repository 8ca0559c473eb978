/*
 * Singleton zero-argument function that always returns true; default confirm-enabled check.
 */
package ui.common

object AlwaysEnabledProvider : Function0<Boolean> {
    override fun invoke(): Boolean = true
}
