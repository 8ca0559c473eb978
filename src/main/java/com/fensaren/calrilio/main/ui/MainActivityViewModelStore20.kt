/*
 * Gives the activity's ViewModelStore each time it is called, fetched from the activity at that
 * moment.
 */
package com.fensaren.calrilio.main.ui

import androidx.activity.ComponentActivity

class MainActivityViewModelStore20(private val activity: ComponentActivity) : kotlin.jvm.functions.Function0<androidx.lifecycle.ViewModelStore> {
    override fun invoke(): androidx.lifecycle.ViewModelStore {
        return activity.viewModelStore
    }
}
