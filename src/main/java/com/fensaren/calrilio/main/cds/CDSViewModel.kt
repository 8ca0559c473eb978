/*
 * Keeps a Compose-observable list of CDS models copied from the CDSManager singleton, and passes
 * deletions to the manager while posting a delete event on the app event bus.
 */
package com.fensaren.calrilio.main.cds

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.cds.CDSManager
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import event.AppEventHub
import kotlinx.coroutines.launch

class CDSViewModel : ViewModel() {

    val cdsList = mutableStateListOf<CDSModel>()

    fun refreshCdsList() {
        viewModelScope.launch {
            // Clearing first replaces the whole list, so models the manager no longer holds
            // disappear; deleteCds never touches cdsList, so the list changes only when this runs
            // again.
            cdsList.clear()
            cdsList.addAll(CDSManager.getCDSList())
        }
    }

    fun deleteCds(cdsModel: CDSModel) {
        viewModelScope.launch {
            CDSManager.removeCDSModal(cdsModel)
            AppEventHub.eventFlow.emitLogged(EventModel(
                    "cds_event_delete"
                ))
        }
    }

}
