/*
 * Renders two rows of a customer form, each a 212 dp column with a title, backed by the shared
 * CustomerFormState: a delivery address picker and an email input. The address row starts an
 * address screen through AddNewAddressContract from a coroutine. Its result is stored in
 * deliveryAddress, and a location detail text is stored in memo, which the row then displays. The
 * email row writes typed text into form.address and shows form.note under the field whenever that
 * note has text.
 */
package com.fensaren.module_crm.dialog

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.customer.state.CustomerFormState
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.getLocationDetail
import com.fensaren.module_crm.R
import com.fensaren.module_crm.address.AddNewAddressContract
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonInputItemView
import kotlinx.coroutines.launch
import androidx.compose.foundation.ExperimentalFoundationApi

@Suppress("ktlint:standard:function-naming", "ktlint:standard:backing-property-naming")
@Composable
fun AddDeliveryAddressView(form: CustomerFormState) {
    // The launcher is created during composition so it exists before any click, and the click
    // handler below passes it on; its callback runs when the launched screen returns.
    val launcher = rememberLauncherForActivityResult(AddNewAddressContract()) {
        // A null result, such as the picker being cancelled, keeps an earlier chosen address; with
        // none chosen, it clears the contact the launch filled in.
        form.deliveryAddress.value = it ?: form.deliveryAddress.value.takeIf { a -> a.location != null } ?: CustomerDeliveryAddress()
        // memo is recomputed from whichever address was kept, so clearing the address also clears
        // the row's text, leaving an empty string when there is no location.
        form.memo.value = form.deliveryAddress.value.location?.let { l -> getLocationDetail(l) } ?: ""
    }

    // Coroutines launched from this scope are cancelled when the view leaves composition.
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier.width(212.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AddItemTitleView(title = stringResource(R.string.address_delivery_address))

        Spacer(Modifier.size(8.dp))
        // The row shows memo as its main text, with the common select string passed as the
        // fallback text.
        RightShowView(
            primaryText = form.memo.value,
            fallbackText = stringResource(R.string.common_select),
            icon = R.drawable.ic_arrow_right_black,
            onClick = {
                scope.launch {
                    // Both the form and the launcher are handed over, so the result callback above
                    // completes the round trip.
                    prefillDeliveryAddressAndLaunch(form, launcher)
                }
            },
        )
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AddEmailView(
    form: CustomerFormState,
    requester: BringIntoViewRequester,
) {
    Column(
        modifier = Modifier.width(212.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AddItemTitleView(title = stringResource(R.string.customer_new_email))
        Spacer(Modifier.size(8.dp))
        // The 12 dp start padding matches the note text below, so the field and its note line up.
        Box(
            modifier =
                Modifier
                    .padding(start = 12.dp)
                    .fillMaxWidth()
                    .height(32.dp)
                    .background(color = AppColors2.background()),
            contentAlignment = Alignment.TopStart,
        ) {
            // The field is bound to form.address, and the clear action resets it to an empty
            // string; the requester comes from the caller.
            CommonInputItemView(
                keyboardType = KeyboardType.Email,
                value = form.address.value,
                label = stringResource(R.string.customer_input),
                onValueChange = {
                    form.address.value = it
                },
                bringIntoViewRequester = requester,
                onClearTextClick = {
                    form.address.value = ""
                },
            )
        }

        // The note is composed only when it is non-empty, so an empty note takes no space.
        if (form.note.value.isNotEmpty()) {
            Text(
                text = form.note.value,
                modifier =
                    Modifier
                        .padding(start = 12.dp)
                        .padding(top = 4.dp)
                        .fillMaxWidth(),
                style =
                    AppTypography
                        .caption()
                        .copy(color = AppColors2.textColor()),
            )
        }
    }
}
