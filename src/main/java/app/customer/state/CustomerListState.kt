/*
 * Holds the customer list screen's state: the loaded customers, a page index, the search text and
 * a refresh flag, along with an owned CustomerFormState.
 */
package app.customer.state

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.crm.model.CustomerModel

class CustomerListState {
    private val refreshing = mutableStateOf(false)
    val currentPage = mutableStateOf(0)

    val formState = CustomerFormState()
    val customers = mutableStateListOf<CustomerModel>()
    val searchKeyword = mutableStateOf("")
    var isRefreshing: Boolean
        get() = refreshing.value
        set(value) {
            refreshing.value = value
        }
}
