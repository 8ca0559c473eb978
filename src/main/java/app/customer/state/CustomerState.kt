/*
 * Top-level customer state that owns a CustomerListState and holds the current customer, a
 * visibility flag and a saving flag.
 */
package app.customer.state

import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.crm.model.CustomerModel

class CustomerState {
    // 状态定义
    val visibleState = mutableStateOf(true)
    /**
     * A plain Int starting at 1, so its changes are not observed by Compose.
     */
    var selectedIndex = 1
    val customerState = mutableStateOf(CustomerModel())
    val listState = CustomerListState()

    private val _isSaving = mutableStateOf(false)
    var isSaving: Boolean
        get() = _isSaving.value
        set(value) {
            _isSaving.value = value
        }
}
