package event

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * The dialog that the customer display shows over its content, as Compose state: null while none
 * shows. A new dialog replaces the one showing.
 */
object LoadingState {

    val dialog: MutableState<DialogModel?> = mutableStateOf(null)

    fun showDialog(model: DialogModel) {
        dialog.value = model
    }
}
