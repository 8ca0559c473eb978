/*
 * Stateless object implementing () -> Unit; calling it has no effect.
 */
package app.schedule.filter

object NoOpActionTwo : () -> Unit {
    override fun invoke() {}
}
