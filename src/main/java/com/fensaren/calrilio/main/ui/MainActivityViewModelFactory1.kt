/*
 * Returns the activity's default ViewModelProvider.Factory on each invocation, reading the
 * property anew every time rather than holding it.
 */
package com.fensaren.calrilio.main.ui

import androidx.activity.ComponentActivity

class MainActivityViewModelFactory1(private val activity: ComponentActivity) : kotlin.jvm.functions.Function0<androidx.lifecycle.ViewModelProvider.Factory> {
    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
