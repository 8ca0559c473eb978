/*
 * Shows the list as an overlay only while the view model's selected flag is set, and reports
 * closing through onDismiss. That flag is the one switch: tapping the backdrop clears it, and a
 * LaunchedEffect keyed on it calls onDismiss when it is false.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors2

// -----------------------------
// 容器 View
// -----------------------------
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun DeJaVooGalneZaListView(
    onDismiss: (() -> Unit)? = null
) {
    val model: ShiftViewModel = viewModel()
    // The effect restarts each time the flag value changes. It also runs on first composition, so
    // a flag that starts false calls onDismiss at once.
    LaunchedEffect(model.isSelectedFlag()) {
        if (!model.isSelectedFlag()) {
            onDismiss?.invoke()
        }
    }
    if (model.isSelectedFlag()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors2.backgroundColor())
                .clickableNoIndication {
                    // Backdrop taps are ignored while a detail is open, so the overlay stays up.
                    if (!model.isDetailOpen) {
                        onDismiss?.invoke()
                        model.setSelectedFlag(false)
                    }
                },
            contentAlignment = Alignment.TopEnd
        ) {
            DeJaVooGalneZaListContentView(onDismiss)
        }
    }
}
// -----------------------------
@Composable
fun DeviceListWidget(model: ShiftViewModel = viewModel()) {
    LazyColumn (
        Modifier
            .padding(horizontal = 20.dp, vertical = 15.dp)
    ) {
        val list = model.getPayDeviceList()
        // With a null key, items are identified by position, so any item state follows the index
        // and not the device.
        items(list.size, null, DeviceListItemContentType(list)) { index -> DeviceListItemContent(list, model)(this, index) }
    }
}
