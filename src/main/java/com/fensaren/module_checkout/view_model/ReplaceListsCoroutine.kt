/*
 * Replaces the contents of the view model's two snapshot lists with the given lists and returns
 * the secondary list.
 */
package com.fensaren.module_checkout.view_model

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

internal class ReplaceListsCoroutine(
    private val vm: BillViewModel,
    private val primary: List<Any?>,
    private val secondary: List<Any?>,
) : suspend (CoroutineScope) -> SnapshotStateList<*> {
    override suspend fun invoke(scope: CoroutineScope): SnapshotStateList<*> {
        val primaryList = this.vm.primaryList
        // Clearing and refilling keeps the same list objects, so holders and observers see the new
        // items in place.
        primaryList.clear()
        primaryList.addAll(this.primary)
        val secondaryList = this.vm.secondaryList
        secondaryList.clear()
        secondaryList.addAll(this.secondary)
        return secondaryList
    }
}
