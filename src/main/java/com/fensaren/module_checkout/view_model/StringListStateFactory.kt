/*
 * Each call creates a new, empty observable Compose snapshot list of strings, and no instance is
 * cached.
 */
package com.fensaren.module_checkout.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

object StringListStateFactory : () -> SnapshotStateList<String> {
    override fun invoke(): SnapshotStateList<String> {
        return mutableStateListOf()
    }
}
