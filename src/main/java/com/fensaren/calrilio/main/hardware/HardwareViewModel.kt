/*
 * Holds the state of a hardware settings screen: text input, a loading flag, the selected tab
 * index and an error message. It also holds fixed label lists for drawer and printer types, read
 * from string resources once when the view model is built. Composables that read the Compose state
 * fields recompose when those fields change.
 */
package com.fensaren.calrilio.main.hardware

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import app.common.util.StringResourceUtils
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.calrilio.R

@HiltViewModel
class HardwareViewModel @Inject constructor(
    private val shopRepository: ShopRepository
) : ViewModel() {
    var inputText =  mutableStateOf("")
    var isLoading = mutableStateOf(false)
    /**
     * Tab index starting at 0, the first tab.
     */
    var selectedTab= mutableStateOf(0)
    /**
     * This is a plain String, not Compose state, so setting it alone does not trigger
     * recomposition.
     */
    var errorMessage: String = ""
    var drawerTypes = mutableListOf(
        StringResourceUtils.getString(R.string.workbench_cash_drawer),
        StringResourceUtils.getString(R.string.drawer_printer)
    )
    /**
     * An observable list, so adding or removing printer names updates the composables that read
     * it.
     */
    var printers = mutableStateListOf<String>()
    var printerTypes = listOf(
        StringResourceUtils.getString(R.string.printer_local),
        StringResourceUtils.getString(R.string.printer_cloud),
        StringResourceUtils.getString(R.string.print_template),
        StringResourceUtils.getString(R.string.tag_printer)
    )
}
