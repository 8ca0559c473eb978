/*
 * Two members of ShiftViewModel from another version of the shift page, kept here as they were
 * (as extensions, through the view model's public getters) because nothing in this version calls
 * them and the services they need exist nowhere in the program: a batch capture call of the
 * shift repository (ChangeScheduleRepository.batchCapture) and a shop-items query of the shop
 * repository (ShopRepository.getShopItems, with the shopItems / shopItemsFlow states). This file
 * stays out of the build until those services exist (see the README).
 */
package com.fensaren.module_home.change_schedule.view_model

import androidx.lifecycle.viewModelScope
import app.common.util.ToastUtil
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import kotlinx.coroutines.launch

fun ShiftViewModel.startBatchCapture() {
    viewModelScope.launch {
        setLoading(true)
        // This follows the same loading, toast and refresh pattern as loadSettleItems, but
        // shows no dialog.
        getChangeScheduleRepository().batchCapture(ShopUtil.getShopId(getShopRepository()))
            .onSuccess {
                setLoading(false)
                ToastUtil.showPlainRes(R.string.payment_terminal_batch_capture_successful)
                refresh()
            }
            .onFailure {
                setLoading(false)
                ToastUtil.showPlainRes(R.string.payment_terminal_batch_capture_failed)
                refresh()
            }
    }
}

fun ShiftViewModel.loadShopItems(firstKey: String?, secondKey: String?) {
    viewModelScope.launch {
        getShopRepository().getShopItems(ShopUtil.getShopId(getShopRepository()), firstKey, secondKey, true)
            .onSuccess { list ->
                shopItems.clear()
                shopItems.addAll(list)
                shopItemsFlow.value = list
            }
    }
}
