/*
 * Groups the observable Compose state for one customer's detail view: the customer, its id, and
 * refresh and dialog flags.
 */
package app.customer.state

import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.crm.model.CustomerModel

class CustomerDetailState {
    private val refreshing = mutableStateOf(false)
    val customer = mutableStateOf(CustomerModel())
    val customerId = mutableStateOf(0L)

    private val dialogShown = mutableStateOf(false)
    /**
     * A plain Boolean view over private snapshot state, so reads during composition still
     * subscribe to changes.
     */
    var isDialogShown: Boolean
        get() = dialogShown.value
        set(value) {
            dialogShown.value = value
        }
    var isRefreshing: Boolean
        get() = refreshing.value
        set(value) {
            refreshing.value = value
        }
}
