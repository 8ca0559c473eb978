/*
 * Compose-observable flags describing a paged list's loading progress. Each is set independently,
 * so callers must keep them consistent with each other.
 */
package app.loadstate

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.fensaren.module_common.model.LoadState

class ListLoadState {
    var loadState by mutableStateOf<LoadState>(LoadState.NoLoading)
    var refreshing by mutableStateOf(false)
    var loadingMore by mutableStateOf(false)
    var empty by mutableStateOf(false)
    var error by mutableStateOf(false)
    /**
     * Unlike the other flags, hasMore starts true.
     */
    var hasMore by mutableStateOf(true)
}
