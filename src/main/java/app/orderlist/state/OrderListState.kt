/*
 * Holds the order list's loading, refreshing, load-more, error, dialog and enabled flags as
 * Compose mutable state, so composables that read them through the getters recompose when a setter
 * changes the value. The flags are independent: no setter changes another flag. All start false
 * except enabled, which starts true, and the load state, which starts at LoadState.NoLoading.
 */
package app.orderlist.state

import androidx.compose.runtime.mutableStateOf
import com.fensaren.module_common.model.LoadState

class OrderListState {
    private val loadState = mutableStateOf(LoadState.NoLoading)

    private val refreshing = mutableStateOf(false)

    private val loadingMore = mutableStateOf(false)

    private val error = mutableStateOf(false)

    private val showDialog = mutableStateOf(false)

    private val enabled = mutableStateOf(true)

    /**
     * Reading a getter inside a composable subscribes that composable to the flag, so it redraws
     * after the matching setter runs.
     */
    fun getLoadState(): LoadState = loadState.value

    fun getEnabled(): Boolean = enabled.value
    fun getRefreshing(): Boolean = refreshing.value
    fun getLoadingMore(): Boolean = loadingMore.value
    fun getShowDialog() = showDialog.value
    fun getError() = error.value

    fun setLoadState(state: LoadState) {
        loadState.value = state
    }

    fun setEnabled(e: Boolean) {
        enabled.value = e
    }

    fun setRefreshing(b: Boolean) {
        refreshing.value = b
    }

    fun setLoadingMore(b: Boolean) {
        loadingMore.value = b
    }

    fun setShowDialog(b: Boolean) {
        showDialog.value = b
    }

    fun setError(b: Boolean) {
        error.value = b
    }
}
