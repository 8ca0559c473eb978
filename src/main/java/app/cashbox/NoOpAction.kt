/*
 * A shared action that does nothing, used to swallow clicks without effect.
 */
package app.cashbox

object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
