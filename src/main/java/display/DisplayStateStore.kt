package display

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.fensaren.module_common.utils.ShopUtil

/**
 * Whether the shop runs table service (its operate setting's feature_setting.table), which gates
 * seat ordering, the guest count and the order screen's own table picker.
 */
object DisplayStateStore {
    private val tableServiceState = mutableStateOf(false)

    /** The flag as the shop's loaded operate setting gives it now. */
    fun watchCustomDisplayState(): State<Boolean> {
        tableServiceState.value = ShopUtil.operateSetting?.feature_setting?.table == true
        return tableServiceState
    }
}
