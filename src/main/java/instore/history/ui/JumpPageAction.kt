/*
 * Starts the jump-page coroutine in the given scope, so a plain callback can trigger it.
 */
package instore.history.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class JumpPageAction(
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        scope.launch { JumpPageCoroutine().invoke(this) }
    }
}
