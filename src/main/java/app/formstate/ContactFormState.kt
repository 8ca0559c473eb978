/*
 * Holds a contact and address form as Compose-observable state, so any write recomposes readers.
 * Name, phone and note are delegated plain values, while the address fields and email are exposed
 * as MutableState and accessed through .value.
 */
package app.formstate

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ContactFormState {
    val expanded by mutableStateOf(false)
    var enabled by mutableStateOf(false)
    var selected = mutableStateOf<Any?>(null)

    var name by mutableStateOf("")
    var phone by mutableStateOf("")
    var note by mutableStateOf("")
    val street = mutableStateOf("")
    val city = mutableStateOf("")
    val zipCode = mutableStateOf("")
    val email = mutableStateOf("")
    val country = mutableStateOf("")

    /**
     * Resets only note and the address and email fields. Name, phone, enabled and selected keep
     * their values.
     */
    fun clear() {
        note = ""
        street.value = ""
        city.value = ""
        zipCode.value = ""
        email.value = ""
        country.value = ""
    }
}
