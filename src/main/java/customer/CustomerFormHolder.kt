package customer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.crm.model.CustomerModel

/**
 * The customer attached to the order being taken, as Compose state, so the order screen and the
 * customer panels recompose when a customer logs in or is removed. An empty CustomerModel (no
 * user_id) means no customer.
 */
class CustomerFormHolder(customer: CustomerModel = CustomerModel()) {

    private val customerState: MutableState<CustomerModel> = mutableStateOf(customer)

    fun customer(): MutableState<CustomerModel> = customerState

    private val searchState = CustomerSearchState()

    /** The customer search panel beside the order. */
    fun customerSearch(): CustomerSearchState = searchState
}

/** Whether the customer search panel is open. */
class CustomerSearchState {
    val expanded: MutableState<Boolean> = mutableStateOf(false)

    /** The card number an NFC reader handed to the search. */
    val cardNumber: MutableState<String> = mutableStateOf("")

    fun setExpanded(value: Boolean) {
        expanded.value = value
    }
}
