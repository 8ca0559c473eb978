/*
 * Collects a flow of printer sync backoffice tasks into a LocalPrinterSyncBackofficeCollector built
 * from the scope and activity, suspending until the flow ends or is cancelled.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.export_db.entity.LocalPrinterSyncBackofficeTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class LocalPrinterSyncBackofficeCollection(
    private val flow: Flow<LocalPrinterSyncBackofficeTask>,
    private val activity: MainActivity,
) {
    public suspend fun collect(scope: CoroutineScope) {
        flow.collect(LocalPrinterSyncBackofficeCollector(scope, activity))
    }
}
