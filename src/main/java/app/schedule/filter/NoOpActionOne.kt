/*
 * Singleton zero-argument callback whose invoke does nothing, usable as a () -> Unit.
 */
package app.schedule.filter

object NoOpActionOne : () -> Unit {
    override fun invoke() {}
}
