/*
 * Stateless (Boolean) -> Unit object that ignores its argument and does nothing.
 */
package app.scale.dropdown

object NoOpBooleanCallback: (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {}
}
