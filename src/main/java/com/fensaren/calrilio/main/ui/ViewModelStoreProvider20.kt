/*
 * Wraps the activity so that invoking it returns that activity's current ViewModelStore on demand.
 */
package com.fensaren.calrilio.main.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

@Suppress("NOTHING_TO_INLINE")
class ViewModelStoreProvider20(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
