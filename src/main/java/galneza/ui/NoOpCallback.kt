/*
 * Stateless () -> Unit object; calling it has no effect.
 */
package galneza.ui

object NoOpCallback : () -> Unit {
    override fun invoke() {
        // 空操作
    }
}
