/*
 * Chooses what the detail pane shows from two view-model values. A loaded customer takes priority,
 * a completed load with no customer shows an empty state, and any other load state shows a loading
 * view.
 */
package com.fensaren.module_crm.caller_id.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.fensaren.module_common.model.LoadState
import com.fensaren.module_crm.R
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel

import ui.common.CommonLoadingView
import ui.common.EmptyStateView

class DetailPaneContent(private val model: CallerIDViewModel) {

    @Composable
    fun Content(paddingValues: PaddingValues) {
        val detailContent = model.customerModel.value
        // Customer presence is checked before load state, so a customer that is still set while
        // another load runs keeps its details on screen.
        if (detailContent != null) {
            CallerIDCustomerDetailContent(paddingValues, detailContent)
        } else if (model.customerLoadState.value == LoadState.Completed) {
            EmptyStateView(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                iconRes = R.drawable.ic_empty_normal,
                text = stringResource(R.string.common_no_data_yet),
            )
        } else {
            CommonLoadingView()
        }
    }
}
