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
}
