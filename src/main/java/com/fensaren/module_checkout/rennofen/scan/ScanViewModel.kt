/*
 * Holds the state of the scanning screen: the scan type and record id passed at start, the chosen
 * camera, zoom and focus values, and a flow that carries a successful scan result. The camera
 * choice is kept as a boolean preference. startScan reads that preference and toggleCamera writes
 * it, so a later scan opens with the last camera used.
 */
package com.fensaren.module_checkout.rennofen.scan

import androidx.camera.core.CameraSelector
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.cache.PreferenceCache
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.base.BaseActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ScanViewModel : ViewModel() {
    val scanType: MutableState<String> = mutableStateOf("")
    val preCheckoutRecordId: MutableState<String> = mutableStateOf("")
    /**
     * Starts as null. onScanSuccess sets it to an event tagged event_scan_success that carries the
     * decoded text, and as a StateFlow it keeps that last event for collectors that start later.
     */
    val eventFlow = MutableStateFlow<EventModel?>(null)
    val zoomLevel = mutableStateOf(0f)
    val focusDistance = mutableStateOf(0f)

    /** The scan window's top and left edge in pixels, as the mask page last drew it. */
    private val scanRectTop = mutableStateOf(0f)
    private val scanRectLeft = mutableStateOf(0f)
    fun scanRectTop(): MutableState<Float> = scanRectTop
    fun scanRectLeft(): MutableState<Float> = scanRectLeft

    private val cameraSelector = mutableStateOf(CameraSelector.DEFAULT_BACK_CAMERA)
    fun getCameraSelector() = cameraSelector.value

    /**
     * Both arguments are stored before the coroutine starts, so they are set when this returns.
     * The camera selector is applied later, and stays at its current value until the preference
     * read finishes.
     */
    fun startScan(scanType: String, preCheckoutRecordId: String) {
        this.scanType.value = scanType
        this.preCheckoutRecordId.value = preCheckoutRecordId
        viewModelScope.launch {
            // Restore the last camera the user chose; the back camera is the default
            val cameraSelector = PreferenceCache.getBoolean(
                Utils.getApp(),
                "preference_key_camera_selector_back",
                true
            ).let { isBack ->
                if (isBack) {
                    CameraSelector.DEFAULT_BACK_CAMERA
                } else {
                    CameraSelector.DEFAULT_FRONT_CAMERA
                }
            }
            setCameraSelector(cameraSelector)
        }
    }

    /**
     * The event is set inside a launched coroutine, but activity.finish() runs right after the
     * launch without waiting for that coroutine.
     */
    fun onScanSuccess(result: String, activity: BaseActivity) {
        viewModelScope.launch {
            eventFlow.value = EventModel("event_scan_success", result)
        }
        activity.finish()
    }

    fun setCameraSelector(cameraSelector: CameraSelector) {
        this.cameraSelector.value = cameraSelector
    }

    /**
     * Switches between the default back and front cameras and then saves true only when the new
     * choice is the back camera. It uses the same key that startScan reads.
     */
    fun toggleCamera() {
        viewModelScope.launch {
            val newSelector =
                if (getCameraSelector() == CameraSelector.DEFAULT_BACK_CAMERA) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
            setCameraSelector(newSelector)
            PreferenceCache.putBoolean(
                Utils.getApp(),
                "preference_key_camera_selector_back",
                getCameraSelector() == CameraSelector.DEFAULT_BACK_CAMERA
            )
        }
    }
}
