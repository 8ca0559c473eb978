/*
 * Produces the activity's default ViewModelProvider.Factory on each invocation, read fresh from
 * the activity rather than cached here.
 */
package com.fensaren.calrilio.main.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

@Suppress("NOTHING_TO_INLINE")
class ViewModelFactoryProvider7(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
