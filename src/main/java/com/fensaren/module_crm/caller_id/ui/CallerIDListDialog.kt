package com.fensaren.module_crm.caller_id.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.format.TimezoneDateManager
import app.uistate.UiStateHolder
import com.fensaren.module_crm.R
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider

/**
 * The call records: every call the caller-ID device reported, newest as the repository gives them,
 * each with its customer's name (or the unknown-caller label) and the time it came in. It opens
 * with the header's caller-ID button (UiStateHolder.boolState, set by CallerIdAction) and closes on
 * a dismiss or once an order type is chosen for a caller. A known caller opens its customer, an
 * unknown one the add-customer form with the number filled in.
 */
@Composable
fun CallerIDListDialog() {
    val callerIDViewModel: CallerIDViewModel = viewModel()
    if (!UiStateHolder.boolState.collectAsState().value) return

    // The records are read again each time the list opens.
    LaunchedEffect(Unit) {
        callerIDViewModel.getAllCallerIDEntityList()
    }

    Dialog(onDismissRequest = { UiStateHolder.boolState.value = false }) {
        Column(
            modifier = Modifier
                .width(420.dp)
                .background(AppColors2.surface(), AppShapes.dialogShape())
                .padding(vertical = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.callerid_caller_ID),
                modifier = Modifier.padding(horizontal = 24.dp),
                style = AppTypography.titleStyle().copy(color = AppColors2.textPrimary())
            )
            LazyColumn(
                modifier = Modifier.heightIn(max = 480.dp),
                contentPadding = PaddingValues(top = 16.dp)
            ) {
                items(callerIDViewModel.allCallerIds) { callerID ->
                    val known = callerID.user_id.orEmpty().isNotEmpty()
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickableNoIndication {
                                if (known) {
                                    callerIDViewModel.showCustomerDetail(callerID.phone)
                                } else {
                                    callerIDViewModel.showCustomerForm(callerID.phone)
                                }
                            }
                            .padding(horizontal = 24.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            Text(
                                text = if (known && callerID.name.orEmpty().isNotEmpty()) callerID.name.orEmpty()
                                else stringResource(R.string.callerid_unknown),
                                style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary())
                            )
                            Text(
                                text = callerID.phone,
                                style = AppTypography.captionStyle().copy(color = AppColors2.textSecondary())
                            )
                        }
                        Text(
                            text = TimezoneDateManager.millisToString(callerID.create_at, "yyyy-MM-dd HH:mm"),
                            style = AppTypography.captionStyle().copy(color = AppColors2.textSecondary())
                        )
                    }
                    CommonDivider(modifier = Modifier.padding(horizontal = 24.dp))
                }
            }
        }
    }
}
