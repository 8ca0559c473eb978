/*
 * A single shared () -> Unit callback that does nothing when invoked. It can stand wherever a
 * callback is required but no action is wanted.
 */
package cds.ui

object NoOpFunction0 : () -> Unit {
    override fun invoke() = Unit
}
