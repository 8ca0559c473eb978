/*
 * Exposes the activity's ViewModelStore as a no-argument lambda, looking it up each time it runs.
 */
package com.fensaren.calrilio.main.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

@Suppress("NOTHING_TO_INLINE")
class ViewModelStoreProvider8(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
