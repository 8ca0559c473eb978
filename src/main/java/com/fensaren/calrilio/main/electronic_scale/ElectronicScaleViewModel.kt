/*
 * Loads the saved scale settings, publishes them into the shared ScaleState, and drives one
 * ScaleConnector to connect to the saved USB port. loadAndConnect reads the entity, updates the
 * state, refreshes the unit conversions and then connects or disconnects. setEnable and saveSn each
 * reload the stored entity, change one field and save it back. onPause and onDestroy carry the
 * scale's tare and zero events to the connector.
 */
package com.fensaren.calrilio.main.electronic_scale

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.DeviceUtils
import com.fensaren.data.inventory.repository.InventoryRepository
import com.fensaren.data.shop.repository.ShopRepository
import app.print2.DataCacheUtil
import com.fensaren.export_db.entity.ElectronicScaleEntity
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.calrilio.R
import kotlinx.coroutines.launch
import app.common.util.ToastUtil
import app.scale.ElectronicScaleRepository
import app.scale.ScaleConnector
import app.scale.ScaleState

class ElectronicScaleViewModel(
    private val shopRepository: ShopRepository,
    private val inventoryRepository: InventoryRepository,
    private val electronicScaleRepository: ElectronicScaleRepository
) : ViewModel() {
    /**
     * Created on the first loadAndConnect and replaced by resetScale. Until then it is null, so
     * onPause and onDestroy (tare and zero) do nothing.
     */
    private var scaleDevice: ScaleConnector? = null

    fun loadAndConnect(activity: Activity, isEnableSave: Boolean) {
        viewModelScope.launch {
            val data = electronicScaleRepository.findByUniqueDeviceId()
            // With no saved entity, both flags fall back to false instead of keeping earlier store
            // values.
            ScaleState.weightConversionEnabled.value = data?.enable ?: false
            ScaleState.ratioConversionEnabled.value = data?.is_unit_conversion ?: false
            ScaleState.scaleEntity.value = data

            if (scaleDevice == null) {
                scaleDevice = ScaleConnector()
            }
            ScaleState.connectedState.value = scaleDevice?.isConnected(activity) ?: false

            loadItems()

            // 如何usbPort 保存过
            if (data != null && !data.usb_port.isNullOrEmpty()) {

                // A scanner that reports a connection is disconnected first, so connect starts
                // from a cleared state.
                if (scaleDevice!!.isConnected(activity)) {
                    scaleDevice?.disconnect()
                }

                scaleDevice!!.connect(
                    activity, data.usb_port.orEmpty(),
                    onConnectSuccess = { deviceName ->
                        if (isEnableSave && !deviceName) {
                            ToastUtil.showPlainRes(R.string.scale_save_and_connect_tips)
                            ScaleState.reset()
                        }
                        val sn = scaleDevice!!.readDeviceId(activity)
                        saveSn(sn)
                    },
                    onUpdateUSB = { deviceSn ->
                        if (deviceSn != null) {
                            // Writes the identifier reported by the device back into usb_port, so
                            // the next connect uses it. The write runs on viewModelScope.
                            viewModelScope.launch {
                                data.usb_port = deviceSn
                                electronicScaleRepository.updateElectronicScale(data)
                            }
                        }
                    })
            } else {
                // With no saved port, any open connection is dropped and the shared state is
                // cleared.
                scaleDevice?.disconnect()
                ScaleState.reset()

                if (isEnableSave) {
                    ToastUtil.showSuccess()
                }
            }
        }
    }

    fun resetScale(activity: Activity) {
        viewModelScope.launch {
            // Setting a fresh scanner first means loadAndConnect's null check keeps this instance
            // rather than creating another.
            scaleDevice = ScaleConnector()
            loadAndConnect(activity, false)
            loadItems()
        }
    }

    fun setEnable(isEnable: Boolean) {
        viewModelScope.launch {
            // Load-or-create: an existing entity is changed in place; otherwise a new one is made,
            // keyed by the device's unique id.
            val entity = electronicScaleRepository.findByUniqueDeviceId()?.apply {
                enable = isEnable
            } ?: ElectronicScaleEntity(
                device_id = DeviceUtils.getUniqueDeviceId(),
                enable = isEnable
            )


            electronicScaleRepository.addElectronicScale(entity)
            // The store is set from the saved entity, so a new entity publishes its default
            // is_unit_conversion.
            ScaleState.weightConversionEnabled.value = entity.enable
            ScaleState.ratioConversionEnabled.value = entity.is_unit_conversion
        }
    }

    fun saveSn(sn: String) {
        viewModelScope.launch {
            // Same load-or-create pattern as setEnable, changing only sn.
            val entity = electronicScaleRepository.findByUniqueDeviceId()?.apply {
                this.sn = sn
            } ?: ElectronicScaleEntity(
                device_id = DeviceUtils.getUniqueDeviceId(),
                sn = sn
            )
            electronicScaleRepository.addElectronicScale(entity)
        }
    }

    /** The scale's tare event (event_electronic_scale_tare). */
    fun onPause(activity: Activity) {
        scaleDevice?.tare(activity)
    }

    fun loadItems() {
        viewModelScope.launch {
            // Cleared first, so observers see null while loading. It stays null if the result or
            // its items is null.
            ScaleState.unitConversions.value = null

            val shopId = ShopUtil.resolveShopId(shopRepository)
            val shopInfo = ShopUtil.fetchShopInfo(shopRepository)
            // Missing shop info passes an empty supplier id to loadList.
            val supplierId = shopInfo?.supplierId ?: ""
            val base = DataCacheUtil.loadList(inventoryRepository, shopId, supplierId)

            base?.items?.let {
                ScaleState.unitConversions.value = it
            }
        }
    }

    /** The scale's zero event (event_electronic_scale_zero). */
    fun onDestroy(activity: Activity) {
        scaleDevice?.zero(activity)
    }
}
