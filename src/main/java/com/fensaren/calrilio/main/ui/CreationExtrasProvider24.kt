/*
 * Returns the producer's CreationExtras if one was supplied, otherwise falls back to the
 * activity's default extras, evaluated on every invoke.
 */
package com.fensaren.calrilio.main.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

@Suppress("NOTHING_TO_INLINE")
class CreationExtrasProvider24(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
