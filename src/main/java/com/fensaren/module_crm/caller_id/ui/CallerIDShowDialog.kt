/*
 * Shows a top-right stack of caller-ID cards, one per entry in the view model's callerIdList, and
 * hosts the dialogs those cards lead to. All state comes from one CallerIDViewModel, so the cards
 * and dialogs read and change the same data. Card buttons call handleLaterCallerId,
 * showCustomerDetail or showCustomerForm. The visibility of phoneSearchState and callerIdSearch
 * then decides which DialogAddCustomer is composed. The detail dialog and both add-customer
 * dialogs are composed outside the hasCallerIds check, so they can appear with no cards on screen.
 */
package com.fensaren.module_crm.caller_id.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ext.clickableNoIndication

import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_crm.R
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import com.fensaren.module_crm.dialog.DialogAddCustomer

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import ui.common.ActionButton
import ui.ColoredActionButton

/**
 * Takes no parameters. Everything it draws or changes goes through the view model, so callers only
 * place it in a layout.
 */
@Composable
fun CallerIDShowDialog() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // keep working on the same list and dialog states.
    val callerIDViewModel: CallerIDViewModel = viewModel()

    val scope = rememberCoroutineScope()

    // Converted once per composition, outside the items lambda, and shared by every card.
    val density = LocalDensity.current
    // graphicsLayer expects shadowElevation in pixels, not dp; at a density of 2.0 this gives 8f.
    val shadowElevationPx = with(density) { 4.dp.toPx() }

    // Both the flag and a non-empty list are required. If either fails, no card container is
    // composed at all.
    if (callerIDViewModel.hasCallerIds) {
        if (callerIDViewModel.callerIdList.isNotEmpty()) {
            // here we use Box with Alignment.TopEnd to show the dialog
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopEnd
            ) {

                // here we use LazyColumn to show the list of caller IDs
                LazyColumn(
                    modifier = Modifier
                        .width(356.dp),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // No key is given, so each card's identity follows its list position; removing
                    // an entry makes the cards after it move up one slot.
                    items(callerIDViewModel.callerIdList) { callerID ->
                        val cornerRadius = AppShapes.cardShape()

                        //here we use Column to show the caller ID
                        Column(
                            modifier = Modifier
                                .graphicsLayer(
                                    shadowElevation = shadowElevationPx,
                                    shape = cornerRadius,
                                    clip = true
                                )
                                .fillMaxWidth()
                                .wrapContentHeight()
                                .background(Color.White, AppShapes.cardShape())
                                .align(Alignment.TopEnd)
                                .padding(24.dp)
                                .clickableNoIndication { },
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Top
                        ) {
                            //here we use Row to show the icon
                            Row(
                                modifier = Modifier.height(24.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // A null contentDescription marks the icon as decorative, so
                                // accessibility services skip it.
                                Image(
                                    painter = painterResource(id = R.drawable.ic_callerid_icon),
                                    contentDescription = null,
                                    modifier = Modifier.size(24.dp)
                                )

                                // A name is shown only when both name and user_id are non-empty. A
                                // caller with a name but a null user_id still gets the unknown
                                // label.
                                if (callerID.name.orEmpty().isNotEmpty() && callerID.user_id.orEmpty().isNotEmpty()) {
                                    //here we show the caller name
                                    Text(
                                        text = callerID.name.orEmpty(),
                                        style = AppTypography.titleStyle()
                                            .copy(color = AppColors2.textPrimary())
                                    )
                                } else {
                                    //here we show the unknown caller label
                                    Text(
                                        text = stringResource(R.string.callerid_unknown),
                                        style = AppTypography.titleStyle()
                                            .copy(color = AppColors2.textSecondary())
                                    )
                                }
                            }

                            // Separates the title row from the phone number.
                            Spacer(modifier = Modifier.size(16.dp))

                            //here we show the caller phone number
                            Text(
                                text = callerID.phone,
                                style = AppTypography.bodyStyle()
                                    .copy(color = AppColors2.textPrimary())
                            )

                            // Separates the phone number from the action buttons.
                            Spacer(modifier = Modifier.size(24.dp))

                            //here we use Row to show the button
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // Both buttons use weight(1f), so they split the row width
                                // equally. This one passes the whole caller-ID record, while the
                                // other button passes only the phone.
                                ActionButton(
                                    modifier = Modifier.weight(1f),
                                    text = stringResource(R.string.call_waiter_handle_later),
                                    size = ButtonSize.Medium,
                                    onClick = {
                                        callerIDViewModel.handleLaterCallerId(callerID)
                                    }
                                )

                                // Label and action test only user_id, not name. A card with a
                                // user_id but an empty name therefore shows the unknown label yet
                                // still offers details.
                                ColoredActionButton(
                                    modifier = Modifier.weight(1f),
                                    text = stringResource(if (callerID.user_id.orEmpty().isNotEmpty()) R.string.callerid_details else R.string.callerid_new_customer),
                                    size = ButtonSize.Medium,
                                    onClick = {
                                        if (callerID.user_id.orEmpty().isNotEmpty()) {
                                            // An existing customer is looked up by phone number.
                                            callerIDViewModel.showCustomerDetail(callerID.phone)
                                        } else {
                                            // With no user_id, the phone number seeds the
                                            // new-customer form.
                                            callerIDViewModel.showCustomerForm(callerID.phone)
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    //here we use CallerIDCustomerDetailDialog to show the customer detail dialog
    CallerIDCustomerDetailDialog()

    //here we use dialog to add customer
    if (callerIDViewModel.phoneSearchState.isVisible()) {
        // On save, deleteCallerId is called with the stored phone before it is reset to an empty
        // string. The reset makes a later save skip the deletion. setCustomerDetail then receives
        // the result whether or not a phone was stored.
        DialogAddCustomer(
            state = callerIDViewModel.phoneSearchState,
            onSave = {
                if (callerIDViewModel.phone.isNotEmpty()) {
                    //here we use deleteCallerId to delete the caller ID
                    callerIDViewModel.deleteCallerId(callerIDViewModel.phone)
                    //here we use setPhone to set the phone
                    callerIDViewModel.phone = ""
                }
                callerIDViewModel.setCustomerDetail(it)
            },
        )
    }

    //here we use dialog to add customer
    if (callerIDViewModel.callerIdSearch.isVisible()) {
        // This dialog is driven by callerIdSearch and only handles selection. The chosen value
        // goes straight into customerModel. Its visibility check is independent of the one above,
        // so both dialogs can be composed at once.
        DialogAddCustomer(
            state = callerIDViewModel.callerIdSearch,
            onSelect = {
                // here we set the customer model
                callerIDViewModel.customerModel.value = it
            }
        )
    }
}
