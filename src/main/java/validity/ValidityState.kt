package validity

import kotlinx.coroutines.flow.MutableStateFlow

object ValidityState {
    /**
     * Starts invalid. Any other string makes both isValid and isInvalid false.
     */
    val validityState = MutableStateFlow("invalid")

    fun setInvalid() {
        validityState.value = "invalid"
    }

    fun setValid() {
        validityState.value = "valid"
    }

    fun isInvalid(): Boolean {
        return validityState.value == "invalid"
    }

    fun isValid(): Boolean {
        return validityState.value == "valid"
    }
}
