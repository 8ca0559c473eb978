/*
 * Holds a customer form's fields as Compose snapshot state, so any composable that reads a value
 * through a getter recomposes when the matching setter writes a new one.
 */
package app.customer

import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.crm.model.CustomerModel

class CustomerFormState() {
    /**
     * Callers read and write loading directly, unlike the name, phone and email fields, which are
     * reached only through the getters and setters.
     */
    val loading = mutableStateOf(false)
    private val enabled = mutableStateOf(false)
    var customer = mutableStateOf<CustomerModel?>(null)

    private val name = mutableStateOf("")
    private val phone = mutableStateOf("")
    private val email = mutableStateOf("")

    fun getName(): String {
        return this.name.value
    }

    fun getEmail(): String {
        return this.email.value
    }

    fun getPhone(): String {
        return this.phone.value
    }

    fun setEmail(email: String) {
        this.email.value = email

    }
    fun setEnabled(enabled: Boolean) {
        this.enabled.value = enabled
    }

    fun setPhone(phone: String) {
        this.phone.value = phone
    }

    fun setName(name: String) {
        this.name.value = name
    }
}
