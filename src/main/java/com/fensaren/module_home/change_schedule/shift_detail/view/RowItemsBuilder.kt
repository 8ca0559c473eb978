/*
 * Fills a lazy row with connection badges for the shift's devices, showing at most three. Tapping
 * an extra icon sets the caller's Boolean state to true. A badge reads name(device_id) when the
 * name is non-empty, so name "Till" with id "D1" gives "Till(D1)", and a null or empty name gives
 * just the id.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.item
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import app.ext.clickableNoIndication
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/**
 * Adds the device badge row: at most three [StatusItem]s and, when the list holds more than three
 * devices, a "more" [Image] that sets [state] to true when clicked.
 */
private class RowItemsBuilder(
    private val viewModel: ShiftViewModel,
    private val state: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        lazyRow.addRowItems()
    }

    private fun LazyListScope.addRowItems() {
        // take(3) keeps only the first three devices, and a null isConnect counts as disconnected.
        items(viewModel.currentShiftInfo.take(3)) { item ->
            StatusItem(
                name = if (item.name?.isNotEmpty() == true) "${item.name}(${item.device_id})" else item.device_id,
                status = item.isConnect == true
            )
        }
        // The check is strictly more than three, so exactly three devices show no extra icon.
        if (viewModel.currentShiftInfo.size > 3) {
            item {
                Image(
                    painter = painterResource(R.drawable.ic_settlement_more_svg),
                    contentDescription = "",
                    modifier = Modifier
                        .clickableNoIndication(
                            onClick = { state.value = true }
                        )
                )
            }
        }
    }
}
