/*
 * Adapts a plain lambda to LiveData's Observer interface and passes every changed value straight
 * to it.
 */
package com.fensaren.module_order.orderDetail

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer that forwards to a function; two instances are equal when they wrap equal functions.
internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode() = getFunctionDelegate().hashCode()

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    /**
     * Equality with any Observer that is also a FunctionAdapter depends only on the delegates,
     * which keeps it consistent with hashCode above.
     */
    override fun equals(other: Any?) =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
}
