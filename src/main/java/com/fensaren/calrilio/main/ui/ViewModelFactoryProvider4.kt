/*
 * Hands out the activity's default ViewModelProvider.Factory each time it is invoked, serving as a
 * factory-producing lambda.
 */
package com.fensaren.calrilio.main.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

@Suppress("NOTHING_TO_INLINE")
class ViewModelFactoryProvider4(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
