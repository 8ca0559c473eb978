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

@Composable
fun AddAreaView(formState: CustomerFormState, scrollStates: BringIntoViewRequester) {
    Column(modifier = Modifier.width(212.dp), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        addItemTitleView(stringResource(R.string.address_area))
        Spacer(modifier = Modifier.size(8.dp))
        Box(
            modifier = Modifier
                .padding(start = 12.dp)
                .fillMaxWidth()
                .height(32.dp)
                .background(color = AppColors2.inputBackground()),
            contentAlignment = Alignment.TopStart
        ) {
            // This field reads and writes formState.referralCode, and clearing stores an empty
            // string rather than null. Input is capped at 200 characters.
            CommonInputItemView(
                value = formState.referralCode.value,
                placeholder = stringResource(R.string.customer_input),
                onValueChange = {
                    formState.referralCode.value = it
                },
                maxLength = 200,
                scrollStates = scrollStates,
                onClear = {
                    formState.referralCode.value = ""
                }
            )
        }
    }
}

@Composable
fun AddBirthdayView(formState: CustomerFormState){
    // viewModel() returns the CRMViewModel of the current ViewModelStoreOwner, so this shares
    // state with other composables under the same owner.
    val viewModel = viewModel<CRMViewModel>()
    // formState.balance is read as epoch milliseconds. Zero or below counts as unset and gives an
    // empty title instead of a formatted date.
    val date = if (formState.balance.value > 0) {
        TimezoneDateManager.millisToString(formState.balance.value, "yyyy-MM-dd")
    } else {
        ""
    }

    Column(modifier = Modifier.width(212.dp), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        addItemTitleView(stringResource(R.string.birthday))
        Spacer(modifier = Modifier.size(8.dp))
        // The tap only does something when viewModel.scanHandler is non-null.
        rightShowView(title = date, text = stringResource(R.string.common_select), icon = R.drawable.customer_birthday, onClick = {
            viewModel.scanHandler?.show()
        })
    }
}
