/*
 * Builds the individual field blocks of the add-customer form. Every block is a 212dp-wide column
 * with a title from AddItemTitleView, an 8dp gap, and then an input area. The text fields write
 * each change straight into a value holder on the shared CustomerFormState, and clearing writes an
 * empty string. Each text field also gets the caller's BringIntoViewRequester, passed through to
 * CommonInputItemView. The birthday block is read-only: it shows the stored date and opens a
 * picker from CRMViewModel. The name and phone blocks also show another form value, email or
 * nickname, under the input when it is not empty.
 */
package com.fensaren.module_crm.dialog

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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.customer.state.CustomerFormState
import app.format.TimezoneDateManager
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R
import theme.AppColors2
import ui.common.CommonInputItemView
import androidx.compose.material.Text
import androidx.compose.ui.text.input.KeyboardType
import theme.AppTypography
import androidx.compose.foundation.ExperimentalFoundationApi

/**
 * The caller supplies scrollStates; in DialogAddCustomer it is the same requester instance that
 * every text field there receives.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AddAreaView(formState: CustomerFormState, scrollStates: BringIntoViewRequester) {
    // The 212dp width lets two blocks sit side by side in each row of DialogAddCustomer. If the
    // content spans the full 464dp, 464 − 12 start − 24 end padding = 428dp, which leaves 4dp
    // between the two columns.
    Column(modifier = Modifier.width(212.dp), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        AddItemTitleView(stringResource(R.string.address_area))
        Spacer(modifier = Modifier.size(8.dp))
        // The 12dp start padding indents the input under its title, and the fixed 32dp height
        // keeps each input box the same size.
        Box(
            modifier = Modifier
                .padding(start = 12.dp)
                .fillMaxWidth()
                .height(32.dp)
                .background(color = AppColors2.inputBackground()),
            contentAlignment = Alignment.TopStart
        ) {
            // This field reads and writes formState.addressArea, and clearing stores an empty
            // string rather than null. Input is capped at 200 characters.
            CommonInputItemView(
                value = formState.addressArea.value,
                placeholder = stringResource(R.string.customer_input),
                onValueChange = {
                    formState.addressArea.value = it
                },
                maxLen = 200,
                bringIntoViewRequester = scrollStates,
                onClearTextClick = {
                    formState.addressArea.value = ""
                }
            )
        }
    }
}

/**
 * Takes no requester because there is no text input here, only a tappable display of the stored
 * date.
 */
@Composable
fun AddBirthdayView(formState: CustomerFormState){
    // viewModel() without a key returns the CRMViewModel held by the nearest ViewModelStoreOwner,
    // so this is the same instance DialogAddCustomer obtains when both run under the same owner.
    val viewModel = viewModel<CRMViewModel>()
    // formState.birthday is read as epoch milliseconds (below zero before 1970). Zero counts as
    // unset and gives an empty title instead of a formatted date.
    val date = if (formState.birthday.value != 0L) {
        TimezoneDateManager.millisToString(formState.birthday.value, "yyyy-MM-dd")
    } else {
        ""
    }

    Column(modifier = Modifier.width(212.dp), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        AddItemTitleView(stringResource(R.string.birthday))
        Spacer(modifier = Modifier.size(8.dp))
        // The tap only does something when viewModel.getBirthdayPicker() is non-null.
        RightShowView(primaryText = date, fallbackText = stringResource(R.string.common_select), icon = R.drawable.customer_birthday, onClick = {
            viewModel.getBirthdayPicker()?.show()
        })
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AddNameView(state: CustomerFormState, nameRequester: BringIntoViewRequester) {
    Column (
        modifier = Modifier.width(212.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The extra true argument is the only difference from the other titles in this file.
        AddItemTitleView(stringResource(R.string.customer_new_name), true)
        Spacer(modifier= Modifier.size(8.dp))
        Box(modifier = Modifier
            .padding(start = 12.dp)
            .fillMaxWidth()
            .height(32.dp)
            .background(AppColors2.inputBackgroundColor()),
            contentAlignment = Alignment.TopStart) {
            // The name input passes maxLines = 30 and no maxLen, so this call sets no character
            // cap, unlike the area field's 200.
            CommonInputItemView(
                value = state.name.value,
                placeholder = stringResource(R.string.customer_input),
                onValueChange = {
                    state.name.value = it
                },
                maxLines = 30,
                onClearTextClick = {
                    state.name.value = ""
                },
                bringIntoViewRequester = nameRequester,
            )
        }
        // The email is shown read-only beneath the name, and only when it is not empty, so the
        // column grows in height only when an email exists.
        if (state.email.value.isNotEmpty()) {
            Text(text= state.email.value,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .padding(top = 4.dp)
                    .fillMaxWidth(),
                style = AppTypography.defaultTextStyle().copy(
                    color = AppColors2.messageTextColor(),
                ))
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AddPhoneView(state: CustomerFormState, phoneRequester: BringIntoViewRequester) {
    Column (
        modifier = Modifier.width(212.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AddItemTitleView(stringResource(R.string.customer_new_phone))
        Spacer(modifier= Modifier.size(8.dp))

        Box(modifier = Modifier
            .padding(start = 12.dp)
            .fillMaxWidth()
            .height(32.dp)
            .background(AppColors2.inputBackgroundColor()),
            contentAlignment = Alignment.TopStart) {
            // KeyboardType.Phone only chooses the keyboard layout. onValueChange still stores
            // whatever text arrives, with no filtering in this call, and maxLines is 20.
            CommonInputItemView(
                value = state.phone.value,
                placeholder = stringResource(R.string.customer_input),
                onValueChange = {
                    state.phone.value = it
                },
                keyboardType = KeyboardType.Phone,
                maxLines = 20,
                onClearTextClick = {
                    state.phone.value = ""
                },
                bringIntoViewRequester = phoneRequester,
            )
        }
        // The nickname is shown beneath the phone input under the same rule as the email under the
        // name: read-only, and omitted when empty.
        if (state.nickname.value.isNotEmpty()) {
            Text(text= state.nickname.value,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .padding(top = 4.dp)
                    .fillMaxWidth(),
                style = AppTypography.defaultTextStyle().copy(
                    color = AppColors2.messageTextColor(),
                ))
        }
    }
}
