/*
 * Stateless no-argument function object that does nothing when invoked.
 */
package app.scale.dropdown

object NoOpCallback : () -> Unit {
    override fun invoke() {}
}
