package instore.history.ui

import androidx.compose.runtime.MutableState

/** Hides (or shows) a dialog of the history detail by setting its visibility [state] to [show]. */
internal fun dismiss(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}
