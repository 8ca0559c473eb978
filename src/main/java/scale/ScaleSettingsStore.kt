package scale

import com.fensaren.export_db.entity.ElectronicScaleEntity
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The electronic scale's saved settings as the running app sees them: whether the scale is
 * switched on, whether weights are converted between units, the saved entity and whether the
 * device is connected. The scale settings screens write it; ordering reads enableState to start
 * a weighed dish at weight 0 (to be read from the scale) instead of 1.
 */
object ScaleSettingsStore {
    val enableState = MutableStateFlow(false)
    val unitConversionState = MutableStateFlow(false)
    val entityState = MutableStateFlow<ElectronicScaleEntity?>(null)
    val connectedState = MutableStateFlow(false)

    /** Forgets the device: not connected, no saved entity, switched off. */
    fun reset() {
        connectedState.value = false
        entityState.value = null
        enableState.value = false
        unitConversionState.value = false
    }
}
