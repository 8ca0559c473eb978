/*
 * Closes the given activity when invoked with true; when invoked with false, clears the shared
 * isClicking flag so the buttons accept taps again.
 */
package app.order.cartbar

import android.app.Activity
import kotlin.jvm.internal.Ref

class CheckoutFinishCallback(
    private val activity: Activity?,
    private val isClicking: Ref.BooleanRef
) : (Boolean) -> Unit {
    override fun invoke(finished: Boolean) {
        if (finished) {
            activity?.finish()
        } else {
            isClicking.element = false
        }
    }
}
