/*
 * Holds the electronic-scale settings screen as Compose snapshot lists and states, which the UI
 * reads and changes through the getters. loadData creates the device scanner, fills the device
 * list, then restores the saved setting in a coroutine by mapping each stored value back to an
 * index in its option list. save reads the chosen entries by index, rescans if no device is known,
 * rejects incomplete choices with a toast, then stores an entity and emits an event. loadData must
 * run first, because the scanner is created there.
 */
package com.fensaren.calrilio.main.electronic_scale

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.DeviceUtils
import com.fensaren.export_db.entity.ElectronicScaleEntity
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import com.fensaren.calrilio.R
import event.AppEventHub
import ext.orFalse
import kotlinx.coroutines.launch
import app.scale.ElectronicScaleRepository
import app.scale.ScaleConnector
import app.scale.ScaleState
import app.utils.ResourceHelper
import app.common.util.ToastUtil

class ElectronicScaleSettingViewModel(private val repository: ElectronicScaleRepository) :
    ViewModel() {

    /**
     * Each option list starts with a single fixed entry, and the index states below point into
     * these lists; an index of -1 means nothing is selected.
     */
    private val scaleModels = mutableStateListOf<String>().apply { add("AclasScale") }
    private val connectMethods = mutableStateListOf<String>().apply { add("usb") }
    private val deviceList = mutableStateListOf<String>()
    private val enabled = mutableStateOf(false)
    private val scaleModelIndex = mutableStateOf(0)
    private val connectMethodIndex = mutableStateOf(0)
    private val deviceIndex = mutableStateOf(0)
    private val unitConversion = mutableStateOf(false)
    private val weightUnits = mutableStateListOf<String>().apply { add("kg") }
    private val weightUnitIndex = mutableStateOf(0)
    private val usbPort = mutableStateOf("")

    /**
     * Null until loadData runs, so any scan before then yields an empty list through the safe call
     * and orEmpty.
     */
    private var scaleManager: ScaleConnector? = null

    fun getScaleModels(): SnapshotStateList<String> = scaleModels

    fun getConnectMethods(): SnapshotStateList<String> = connectMethods

    fun getDeviceList(): SnapshotStateList<String> = deviceList

    fun getEnabled(): MutableState<Boolean> = enabled

    fun getScaleModelIndex(): MutableState<Int> = scaleModelIndex

    fun getConnectMethodIndex(): MutableState<Int> = connectMethodIndex

    fun getDeviceIndex(): MutableState<Int> = deviceIndex

    fun getUnitConversion(): MutableState<Boolean> = unitConversion

    fun getWeightUnits(): SnapshotStateList<String> = weightUnits

    fun getWeightUnitIndex(): MutableState<Int> = weightUnitIndex

    fun getUsbPort(): MutableState<String> = usbPort

    /**
     * Maps a stored model key to its display label; any unknown key falls back to the generic
     * scale label.
     */
    fun scaleModelName(value: String): String {
        return when (value) {
            "AclasScale" -> "Aclas"
            else -> ResourceHelper.getString(R.string.scale_electronic_scale)
        }
    }

    /**
     * Any value other than the listed keys falls back to the generic connection-method label.
     */
    fun connectMethodName(value: String): String {
        return when (value) {
            "bluetooth" -> ResourceHelper.getString(R.string.printer_connect_method_bluetooth)
            "usb" -> ResourceHelper.getString(R.string.printer_connect_type_usb)
            "serial_port" -> ResourceHelper.getString(R.string.printer_connect_type_usb)
            else -> ResourceHelper.getString(R.string.scale_connection_method)
        }
    }

    /**
     * Shows the select prompt when the index is -1, which happens when the stored value matched no
     * option, or when the list is empty.
     */
    fun selectedScaleModelName(): String {
        return if (scaleModelIndex.value < 0 || scaleModels.isEmpty()) {
            ResourceHelper.getString(R.string.common_select)
        } else {
            scaleModelName(scaleModels[scaleModelIndex.value])
        }
    }

    fun selectedConnectMethodName(): String {
        return if (connectMethodIndex.value < 0 || connectMethods.isEmpty()) {
            ResourceHelper.getString(R.string.common_select)
        } else {
            connectMethodName(connectMethods[connectMethodIndex.value])
        }
    }

    fun selectedDeviceName(): String {
        return if (deviceIndex.value < 0 || deviceIndex.value >= deviceList.size) {
            ResourceHelper.getString(R.string.common_select)
        } else {
            deviceList[deviceIndex.value]
        }
    }

    fun selectedWeightUnitName(): String {
        return if (weightUnitIndex.value < 0 || weightUnits.isEmpty()) {
            ResourceHelper.getString(R.string.common_select)
        } else {
            ScaleState.toDisplayUnit(weightUnits[weightUnitIndex.value])
        }
    }

    /**
     * Devices are scanned synchronously before loadSettings, so the device-index lookup in its
     * coroutine runs against the scanned list.
     */
    fun loadData(activity: FragmentActivity) {
        scaleManager = ScaleConnector()
        loadDevices(activity)
        loadSettings()
        viewModelScope.launch {
            val setting = repository.findByUniqueDeviceId()
            // A scale is configured but no device was found
            if (setting != null && getDeviceList().isEmpty()) {
                AppEventHub.eventFlow.emitLogged(EventModel("event_electronic_scale", false))
            }
        }
    }

    /**
     * Also copies the enable and unit-conversion flags into the shared ScaleState states,
     * so other readers see the stored values.
     */
    fun loadSettings() {
        viewModelScope.launch {
            val setting = repository.findByUniqueDeviceId()
            if (setting != null) {
                getEnabled().value = setting.enable
                getScaleModelIndex().value =
                    getScaleModels().indexOfFirst { it == setting.electronic_scale_type }
                getConnectMethodIndex().value =
                    getConnectMethods().indexOfFirst { it == setting.connect_type }
                getDeviceIndex().value =
                    getDeviceList().indexOfFirst { it == setting.usb_port }
                getUnitConversion().value = setting.is_unit_conversion
                getWeightUnitIndex().value =
                    getWeightUnits().indexOfFirst { it == setting.weight_unit }
                getUsbPort().value = setting.usb_port.orEmpty()
                ScaleState.weightConversionEnabled.value = setting.enable.orFalse()
                ScaleState.ratioConversionEnabled.value = setting.is_unit_conversion.orFalse()
            }
        }
    }

    fun save(activity: Activity) {
        viewModelScope.launch {
            // An index of -1 makes getOrNull return null and orEmpty turn it into "", so an
            // unselected field fails the check below.
            val electronic_scale_type = scaleModels.getOrNull(getScaleModelIndex().value).orEmpty()
            val connect_type = connectMethods.getOrNull(getConnectMethodIndex().value).orEmpty()
            var usb_port = deviceList.getOrNull(getDeviceIndex().value).orEmpty()
            val weight_unit = weightUnits.getOrNull(getWeightUnitIndex().value).orEmpty()

            // Scan again when no device is known yet
            if (deviceList.isEmpty()) {
                deviceList.clear()
                deviceList.addAll(scaleManager?.listDevices(activity).orEmpty())
                usb_port = deviceList.getOrNull(getDeviceIndex().value).orEmpty()
            }

            // Type, connection method and port are required, while an empty weight unit is still
            // saved.
            if (electronic_scale_type.isEmpty() || connect_type.isEmpty() || usb_port.isEmpty()) {
                ToastUtil.showPlainRes(R.string.scale_save_and_connect_tips)
                return@launch
            }

            getUsbPort().value = usb_port

            // The first argument is the device's unique id, and the chosen port is passed in two
            // positions.
            val setting = ElectronicScaleEntity(
                DeviceUtils.getUniqueDeviceId(),
                getEnabled().value,
                electronic_scale_type,
                connect_type,
                usb_port,
                getUnitConversion().value,
                weight_unit,
                usb_port
            )
            repository.addElectronicScale(setting)
            // The event is sent without the false flag that loadData uses when no device is found.
            AppEventHub.eventFlow.emitLogged(EventModel("event_electronic_scale"))
        }
    }

    /**
     * Replaces the list with a fresh scan; the list is left empty when the scanner has not been
     * created.
     */
    fun loadDevices(activity: Activity) {
        deviceList.clear()
        deviceList.addAll(scaleManager?.listDevices(activity).orEmpty())
    }
}
