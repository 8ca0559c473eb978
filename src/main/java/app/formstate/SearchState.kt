/*
 * Observable search query and page index, starting as empty and 0.
 */
package app.formstate

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class SearchState {
    var query by mutableStateOf("")
    var page by mutableStateOf(0)
}
