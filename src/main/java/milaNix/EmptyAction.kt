/*
 * Stateless no-op callback for any place that needs a () -> Unit.
 */
package milaNix

object EmptyAction : () -> Unit {
    override fun invoke() {

    }
}
