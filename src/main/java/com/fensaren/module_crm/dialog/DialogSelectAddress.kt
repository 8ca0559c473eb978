/*
 * Shows a modal dialog that lists a customer's delivery addresses as radio rows, lets the user
 * pick one and hands the chosen index back through onConfirm. Address edits, deletions and
 * additions all go through AddNewAddressContract launchers, and their results are passed to
 * CRMViewModel. Each view-model callback writes the returned CustomerModel into the shared
 * CustomerState, which redraws the list. The dialog is visible only while CustomerState.isSaving
 * is true, and dismissing it clears that flag. The selected index lives in local Compose state and
 * is reset to 0 after a delete or an add.
 */
package com.fensaren.module_crm.dialog

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.customer.state.CustomerState
import app.ext.clickableNoIndication
import ext.orFalse
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.getLocationDetail
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R
import com.fensaren.module_crm.address.AddNewAddressContract
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.EmptyStateView
import androidx.compose.material.RadioButton
import ui.common.ActionButton
import ui.common.CommonCloseableDialog
import app.common.util.ToastUtil
import kotlinx.coroutines.launch

/**
 * Returns the current selectedIndex through onConfirm; the index refers to a position in
 * customerModel.delivery_address at the moment Confirm is pressed.
 */
@Composable
fun DialogSelectAddress(
    address: Int?,
    state: CustomerState,
    onConfirm: (Int) -> Unit = {}
) {
    val vm = viewModel<CRMViewModel>()
    // Reading the state here makes the list recompose whenever a callback below assigns new info.
    val customerModel: CustomerModel = state.customerState.value
    // The remember has no key, so later changes to the address argument do not move the selection;
    // a null argument starts at 0, for example address = null selects the first row.
    var selectedIndex by remember { mutableStateOf(address ?: 0) }
    // Receives the result of editing an existing address; a null result means nothing came back
    // and no view-model call is made.
    val addDeliveryAddress = rememberLauncherForActivityResult(AddNewAddressContract()) {
        it?.let {
            // Without a user_id neither the delete nor the update request is sent.
            customerModel.user_id?.let { id ->
                if (it.delete == true && it.id != null) {
                    vm.deleteDeliveryAddress(
                        id,
                        listOf(it.id!!),
                        { info ->
                            state.customerState.value = info
                            // After a delete the old index may point past the shortened list or at
                            // a different address, so the selection goes back to the first entry.
                            selectedIndex = 0
                        }
                    )
                } else {
                    // An update leaves selectedIndex unchanged, so the same position stays
                    // selected after the list refreshes.
                    vm.updateDeliveryAddress(id, it, { info ->
                        state.customerState.value = info
                    })
                }
            }
        }
    }
    val scope = rememberCoroutineScope()

    // The dialog's height is limited to 432–472 dp, and the list box below takes whatever height
    // the header and footer rows leave.
    CommonCloseableDialog(
        modifier = Modifier
            .width(600.dp)
            .heightIn(min = 432.dp, max = 472.dp),
        showDialog = state.isSaving,
        onDismissRequest = {
            state.isSaving = false
        },
        showCloseIcon = true,
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                Row(
                    modifier = Modifier
                        .padding(start = 24.dp)
                        .padding(end = 70.dp)
                        .height(72.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        stringResource(R.string.address_delivery_address),
                        modifier = Modifier,
                        style = AppTypography.titleMedium().copy(color = AppColors2.textColorTitle()),
                        textAlign = TextAlign.Start,
                    )
                    Spacer(
                        modifier = Modifier.weight(1f)
                    )
                }
                CommonDivider(color = AppColors2.divider())

                Box(
                    modifier = Modifier
                        .weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // orFalse turns a null delivery_address into false, so both a null list and an
                    // empty list show the empty-state view.
                    if (customerModel.delivery_address?.isNotEmpty().orFalse()) {
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color.White),
                            contentPadding = PaddingValues(24.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Each address gets its own lazy item, and each item captures its own
                            // position, which becomes both the radio index and the value stored on
                            // click.
                            repeat(customerModel.delivery_address!!.size) {
                                val item = customerModel.delivery_address!![it]
                                item {
                                    DialogSelectAddressItem(
                                        selected = selectedIndex,
                                        index = it,
                                        item,
                                        onClick = {
                                            selectedIndex = it
                                        },
                                        onDelete = {
                                            item.delete = true
                                            scope.launch {
                                                addDeliveryAddress.launch(item)
                                            }
                                        }
                                    )
                                }
                            }

                        }
                    } else {
                        EmptyStateView(
                            iconRes = R.drawable.ic_empty_normal,
                            text = stringResource(R.string.common_no_data_yet)
                        )
                    }
                }

                Row(
                    modifier = Modifier
                        .padding(start = 24.dp)
                        .padding(end = 24.dp)
                        .height(88.dp)
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(24.dp)
                ) {
                    Spacer(modifier = Modifier.weight(1f))
                    // The add-address link appears only when the customer has a user_id; it reads
                    // state again rather than customerModel, so it sees the latest value.
                    state.customerState.value.user_id?.let { id ->
                        AddNewAddressView(
                            userId = id,
                            state = state,
                            onAddSuccess = {
                                selectedIndex = 0
                            }
                        )
                    }
                    // With an empty list the index passed here is still selectedIndex (0 unless
                    // set otherwise), so it has no matching entry.
                    ActionButton(
                        modifier = Modifier
                            .width(140.dp)
                            .height(40.dp),
                        text = stringResource(R.string.common_confirm),
                        onClick = {
                            onConfirm(selectedIndex)
                        })
                }

            }
        }
    )
}

/**
 * Renders the link that adds an address for userId; the launcher's non-null result is passed to
 * addDeliveryAddress, and on success the refreshed customer is stored in state before onAddSuccess
 * runs.
 */
@Composable
fun AddNewAddressView(
    userId: String,
    state: CustomerState,
    onAddSuccess: () -> Unit
) {
    val vm = viewModel<CRMViewModel>()
    val addDeliveryAddress = rememberLauncherForActivityResult(AddNewAddressContract()) {
        it?.let {
            vm.addDeliveryAddress(userId, it, { info ->
                state.customerState.value = info
                onAddSuccess()
            })
        }
    }
    val scope = rememberCoroutineScope()
    Row(
        modifier = Modifier.clickableNoIndication {
            // A null address list counts as 0 addresses, so the link is never blocked for a
            // customer with no list.
            val size = state.customerState.value.delivery_address?.size ?: 0
            // At most 10 addresses are allowed: with 9 stored the contract launches, and with 10
            // or more only a toast is shown.
            if (size >= 10) {
                ToastUtil.showTextRes(R.string.add_up_to_10)
            } else {
                scope.launch {
                    // Passing null starts the contract with no existing address, which is how this
                    // path differs from the edit launcher in DialogSelectAddress.
                    addDeliveryAddress.launch(null)
                }
            }
        },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_tips_enter),
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Text(
            stringResource(R.string.address_add_new_address),
            color = AppColors2.textColorLink(),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = AppTypography.bodyMedium()
        )
    }
}

/**
 * Draws one address row; the radio is checked when index equals selected, and the row and the
 * arrow report taps through separate callbacks.
 */
@Composable
fun DialogSelectAddressItem(
    selected: Int,
    index: Int,
    address: CustomerDeliveryAddress,
    onClick: () -> Unit = {},
    onDelete: () -> Unit = {}
) {
    // The whole row is the click target for selection, including the radio, whose own onClick is
    // null.
    Row(
        modifier =
        Modifier
            .clickableNoIndication {
                onClick()
            },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // In this Row the weight(1f) gives the radio the width left over after the fixed 516 dp
        // card and the 12 dp spacing.
        RadioButton(
            index == selected,
            onClick = null,
            modifier = Modifier
                .weight(1f)
                .size(24.dp),
            colors = RadioButtonDefaults.colors(
                AppColors2.primary(),
                AppColors2.divider()
            )
        )
        Box(
            modifier = Modifier
                .width(516.dp)
                .height(82.dp)
                .background(AppColors2.background())
                .border(1.dp, AppColors2.borderColor(), shape = AppShapes.medium()),
            contentAlignment = Alignment.TopStart
        ) {

            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(PaddingValues(start = 12.dp)),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Null contact names and numbers are shown as empty text, so the row keeps
                        // its layout.
                        Text(
                            address.contact_name ?: "",
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = AppTypography.titleSmall().copy(color = AppColors2.textColorPrimary())
                        )
                        Text(
                            address.contact_number ?: "",
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = AppTypography.bodyMedium().copy(color = AppColors2.textColorPrimary())
                        )
                    }
                    // The location line is drawn only when location and its getLocationDetail()
                    // result are both non-null; it wraps to two lines at most.
                    address.location?.getLocationDetail()?.let { locationDetail ->
                        Text(
                            locationDetail,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            style = AppTypography.bodySmall().copy(color = AppColors2.textColorGray())
                        )
                    }

                }
                Spacer(modifier = Modifier.width(12.dp))
                // This 40 dp strip has its own click handler, which calls onDelete, so a tap on
                // the arrow runs onDelete as well as onClick on the enclosing row.
                Row(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(40.dp)
                        .clickableNoIndication {
                            onDelete()
                        },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {

                    Image(
                        painter = painterResource(id = R.drawable.ic_arrow_right_black),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        }
    }
}
