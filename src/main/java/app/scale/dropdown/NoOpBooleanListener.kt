/*
 * Shared Boolean handler that does nothing, usable wherever a listener is required.
 */
package app.scale.dropdown

object NoOpBooleanListener : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // Noop
    }
}
