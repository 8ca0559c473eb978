/*
 * Renders the order-receipt settings screen: a title, then one row per receipt model followed by
 * the print-channel settings, all inside one vertically scrolling column. Channel mode and channel
 * setting are read from and written straight back to the shared SettingDetailViewModel state
 * holders. Choosing other channels sets the mode and stores a ReceiptSettingsState in a remembered
 * holder. That value keys a LaunchedEffect, which calls scrollToSelection and then clears the
 * holder, so each request is handled once.
 */
package app.receipt

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.export_db.entity.OrderPrintChannelSetting
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import theme.PrimaryTextColor
import theme.TitleTextStyle

@Composable
fun OrderReceiptSettingsView() {
    val viewModel: SettingDetailViewModel = viewModel()
    val scrollState = rememberScrollState()
    // Remembered so a pending request survives recomposition; null means nothing is waiting to be
    // scrolled to.
    val targetState = remember { mutableStateOf<ReceiptSettingsState?>(null) }

    // Read at composition, so the effect launched from this composition uses the channel value
    // current at that time.
    val orderPrintChannel = viewModel.orderPrintChannel.value
    val pendingState = getStateValue(targetState)
    // Scrolls to a pending selection once, then clears the request
    LaunchedEffect(pendingState) {
        // Re-reads the holder instead of using the key, and does nothing when it is null, which is
        // always the case after the reset below relaunches the effect.
        val state = getStateValue(targetState) ?: return@LaunchedEffect
        scrollToSelection(scrollState, state, orderPrintChannel)
        // Clearing after the scroll returns the key to null, so a later selection changes the key
        // again and launches a new effect.
        resetState(targetState, null)
    }

    Column(modifier = Modifier.fillMaxSize().background(Color.White).padding(horizontal = 12.dp)) {
        Text(
            text = stringResource(R.string.print_order_receipt_settings),
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
            style = TitleTextStyle.copy(color = PrimaryTextColor)
        )
        Column(modifier = Modifier.fillMaxHeight().padding(bottom = 16.dp).verticalScroll(scrollState)) {
            // Iterates by index; each row gets its label from the view model and the model's
            // count.
            for (index in viewModel.orderReceiptModels.indices) {
                val item = viewModel.orderReceiptModels[index]
                OrderReceiptRow(viewModel.getOrderReceiptLabel(item.orderReceipt), item.count)
            }

            // The scroll callback reads the offset lazily when invoked, and the other three
            // callbacks write straight into view model or local state.
            PrintChannelSettings(
                viewModel.orderPrintChannel.value,
                viewModel.orderPrintChannelSetting.value,
                { getScrollValue(scrollState) },
                { mode ->
                    setMode(viewModel, mode)
                },
                { setting ->
                    setChannelSetting(viewModel, setting)
                },
                { viewModelValue ->
                    selectOtherChannels(viewModel, targetState, viewModelValue)
                }
            )
        }
    }
}

private fun getStateValue(state: MutableState<ReceiptSettingsState?>): ReceiptSettingsState? {
    return state.value
}

private fun setMode(viewModel: SettingDetailViewModel, it: String) {
    viewModel.orderPrintChannel.value = it
}

private fun selectOtherChannels(viewModel: SettingDetailViewModel, targetState: MutableState<ReceiptSettingsState?>, viewModelValue: Int) {
    // Mode is set before the pending state, so both changes are seen by the same recomposition.
    viewModel.orderPrintChannel.value = "other_channels"
    setState(targetState, ReceiptSettingsState(viewModelValue))
}

private fun setChannelSetting(viewModel: SettingDetailViewModel, it: OrderPrintChannelSetting) {
    viewModel.orderPrintChannelSetting.value = it
}

/**
 * Returns the scroll offset in pixels at call time, not at composition.
 */
private fun getScrollValue(scrollState: ScrollState) = scrollState.value

private fun setState(targetState: MutableState<ReceiptSettingsState?>, orderPrintChannel: ReceiptSettingsState?) {
    targetState.value = orderPrintChannel
}

/**
 * Passing null through setState ends the pending request.
 */
private fun resetState(targetState: MutableState<ReceiptSettingsState?>, orderPrintChannel: ReceiptSettingsState?) {
    setState(targetState, orderPrintChannel)
}
