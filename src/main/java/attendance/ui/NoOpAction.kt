package attendance.ui

/**
 * Shared do-nothing callback for parameters that require a handler.
 */
object NoOpAction : () -> Unit {
    override fun invoke() {

    }

}
