/*
 * Keeps the address form's field values and flags as Compose MutableState objects, so any
 * composable that reads them recomposes when one is written. The class has no methods; callers
 * read and assign each field's value directly.
 */
package app.address.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.format.AppConfig

/**
 * UI state management for address form
 */
class AddressFormState() {
    val isLoading: MutableState<Boolean> = mutableStateOf(false)
    val isSaving: MutableState<Boolean> = mutableStateOf(false)
    private val isEditing: MutableState<Boolean> = mutableStateOf(false)
    val isVisible: MutableState<Boolean> = mutableStateOf(false)
    val isEnabled: MutableState<Boolean> = mutableStateOf(false)
    val name: MutableState<String> = mutableStateOf("")
    val phone: MutableState<String> = mutableStateOf("")
    val street: MutableState<String> = mutableStateOf("")
    val city: MutableState<String> = mutableStateOf("")
    val postcode: MutableState<String> = mutableStateOf("")
    /**
     * Starts at 0L until a caller assigns an id.
     */
    val addressId: MutableState<Long> = mutableStateOf(0L)
    val isDefault: MutableState<Boolean> = mutableStateOf(false)
    /**
     * This is a plain Boolean read once from AppConfig.isTestBuild() at construction. It is not
     * observable state.
     */
    val isLightMode = AppConfig.isTestBuild()
}
