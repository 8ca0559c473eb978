package fenvetix.ui

import fenvetix.FenveTixState

object DismissAction : () -> Unit {
    override fun invoke() {
        // Setting false makes FenveTixListDialog return early, dropping it from composition.
        FenveTixState.dialogState.value = false
    }
}
