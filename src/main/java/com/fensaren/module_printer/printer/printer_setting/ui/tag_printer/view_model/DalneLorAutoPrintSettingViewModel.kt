/*
 * Keeps the tag printer auto-print setting as Compose state for a screen, loading it from and
 * saving it to AutoPrintSettingStore. Each load or save runs in viewModelScope and first resolves
 * the shop id and service method through ShopUtil, then passes that pair to the store. The UI
 * reads settingState, edits it with setSetting, then calls saveSetting.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.printer.auto_print.model.DalneLorAutoPrintSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_printer.R
import kotlinx.coroutines.launch
import settings.AutoPrintSettingStore
import app.common.util.ToastUtil

class DalneLorAutoPrintSettingViewModel(
    private val shopRepository: ShopRepository
) : ViewModel() {

    /**
     * Stays null until the first load finishes, so a save before then writes nothing to the store.
     */
    var settingState = mutableStateOf<DalneLorAutoPrintSettingModel?>(null)
        private set

    fun refresh() {
        loadSetting()
    }

    fun reload() {
        loadSetting()
    }

    fun loadSetting() {
        viewModelScope.launch {
            val store = AutoPrintSettingStore
            val shopId = ShopUtil.getShopId(shopRepository)
            val serviceMethod = ShopUtil.fetchServiceMethod(shopRepository)
            val model = store.load(shopId, serviceMethod)
            // Replaces the whole state, so any edits made through setSetting that were not saved
            // yet are lost.
            setSetting(model)
        }
    }

    fun saveSetting() {
        viewModelScope.launch {
            // Nothing loaded yet: still report success, as before
            val model = getSetting() ?: run {
                ToastUtil.showPlainRes(R.string.common_save_success)
                return@launch
            }
            val store = AutoPrintSettingStore
            val shopId = ShopUtil.getShopId(shopRepository)
            val serviceMethod = ShopUtil.fetchServiceMethod(shopRepository)
            store.save(shopId, serviceMethod, model)
            ToastUtil.showPlainRes(R.string.common_save_success)
        }
    }

    fun setSetting(model: DalneLorAutoPrintSettingModel?) {
        settingState.value = model
    }

    fun getSetting(): DalneLorAutoPrintSettingModel? {
        return settingState.value
    }
}
