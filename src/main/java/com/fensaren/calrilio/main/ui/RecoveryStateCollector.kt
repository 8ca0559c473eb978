/*
 * Feeds the main view model's recovery state into a RecoveryStateSink for this activity,
 * suspending for as long as it is collected.
 */
package com.fensaren.calrilio.main.ui

suspend fun MainActivity.collectRecoveryState(): Nothing = mainViewModel.recoveryState.collect(RecoveryStateSink(this))
