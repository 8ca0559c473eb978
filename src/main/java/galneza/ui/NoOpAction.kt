/*
 * Shared () -> Unit singleton whose invoke does nothing.
 */
package galneza.ui

object NoOpAction : () -> Unit {
    override fun invoke() {
        // 空操作
    }
}
