/*
 * Prefers CreationExtras from the given producer; a null producer means the activity's default
 * extras are returned on each call.
 */
package com.fensaren.calrilio.main.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

@Suppress("NOTHING_TO_INLINE")
class CreationExtrasProvider21(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
