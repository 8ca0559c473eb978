/*
 * Produces CreationExtras on each call, either from the optional producer or, when none was given,
 * from the activity's default creation extras.
 */
package com.fensaren.calrilio.main.ui

import androidx.activity.ComponentActivity

class MainActivityViewModelExtras21(private val extrasProducer: kotlin.jvm.functions.Function0<androidx.lifecycle.viewmodel.CreationExtras>?, private val activity: ComponentActivity) : kotlin.jvm.functions.Function0<androidx.lifecycle.viewmodel.CreationExtras> {
    override fun invoke(): androidx.lifecycle.viewmodel.CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
