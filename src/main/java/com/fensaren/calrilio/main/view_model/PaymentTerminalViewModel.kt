/*
 * Loads the shop's payment terminal configuration. For the two cloud connect types, it also
 * fetches the shop's pay devices and picks the one that matches the configured terminal.
 * terminalConfig, isCloudTerminal and selectedDevice are Compose state for the screen. initPage
 * fills the config first, because updateDeviceStatus derives its platform and method strings from
 * it and does nothing while the config is null or has another connect type. Each call to
 * updateDeviceStatus cancels the previous device lookup before it starts a new one.
 */
package com.fensaren.calrilio.main.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.StringResourceUtils
import app.eventflow.ToastState
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.calrilio.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PaymentTerminalViewModel(
    private val shopRepository: ShopRepository
) : ViewModel() {
    val terminalConfig = mutableStateOf<PaymentTerminalConfigModel?>(null)
    val isCloudTerminal = mutableStateOf(false)

    /**
     * Holds the latest device lookup so that the next call can cancel it.
     */
    private var deviceStatusJob: Job? = null

    fun initPage() {
        viewModelScope.launch {

            terminalConfig.value = shopRepository.getPaymentTerminalConfig()

            terminalConfig.value?.also {
                // Only these two connect types trigger a device lookup, so for any other type
                // selectedDevice stays null.
                isCloudTerminal.value = (it.connectType == "Dejavoo" || it.connectType == "WyndMe")
                if (isCloudTerminal.value) {
                    updateDeviceStatus()
                }
            }

        }
    }

    val selectedDevice = mutableStateOf<PayDeviceListItemModel?>(null)

    /**
     * Passing true shows a loading toast, which is cleared once the request succeeds or fails.
     */
    fun updateDeviceStatus(loading: Boolean = false) {
        deviceStatusJob?.cancel()
        deviceStatusJob = viewModelScope.launch {
            val posType = when (terminalConfig.value?.connectType) {
                "Dejavoo" -> "ipos_pays"
                "WyndMe" -> "finix"
                else -> ""
            }
            val terminalType = when (terminalConfig.value?.connectType) {
                "Dejavoo" -> "spin"
                "WyndMe" -> "cloud_in_person"
                else -> ""
            }

            // For a null or unknown connect type this returns before selectedDevice is cleared, so
            // any earlier value remains.
            if (posType.isEmpty() || terminalType.isEmpty()) return@launch

            if (loading) {
                ToastState.setInput(StringResourceUtils.getString(R.string.common_loading))
            }
            // Clearing here keeps a stale device off screen while the request runs, and the value
            // stays null if the request fails.
            selectedDevice.value = null
            val localShopData = ShopUtil.getShopId(shopRepository)
            val payDeviceListResult = shopRepository.getPayDeviceList(
                shopId = localShopData,
                platform = posType,
                method = terminalType,
                checkConnect = true
            )
            if (payDeviceListResult.isSuccess) {
                val payDeviceList = payDeviceListResult.getOrThrow()
                ToastState.clearInput()
                // Matches each device_id against the config's ip field, and gives null when no
                // device matches.
                this@PaymentTerminalViewModel.selectedDevice.value =
                    payDeviceList.firstOrNull { it.device_id == terminalConfig.value?.ip }
            }
            // On failure only the loading toast is cleared, and selectedDevice remains null.
            payDeviceListResult.exceptionOrNull()?.also {
                ToastState.clearInput()
            }
        }
    }
}
