/*
 * Builds a customer form dialog that works in add or edit mode, depending on whether the route
 * parameter carries an existing customer. Field values live in a state object from
 * rememberCustomerFormState. Local helpers validate those values, copy them into a
 * Customer.Builder and pass it to the view model's add or edit call before closing through the
 * supplied callback. The layout places a header row with the title, name input and phone input
 * over a stretched background image, and a preview renders the dialog.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.customer.state.CustomerFormState
import com.fensaren.module_crm.R
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonInputItemView

/**
 * 添加客户弹框
 */
@Composable
fun DialogAddCustomer(param: AddCustomerRouterParam, customerFormViewModel: CustomerFormViewModel, closeAddCustomer: () -> Unit) {
    // The form state receives the route's customer and the close callback, and it holds every
    // field value read by the helpers below.
    val state = rememberCustomerFormState(
        customer = param.customer,
        closeAddCustomer = closeAddCustomer
    )
    // Each requester is remembered, so the same instance survives recomposition and stays linked
    // to the view it is attached to.
    val closeRequester = remember { BringIntoViewRequester() }
    val nameRequester = remember { BringIntoViewRequester() }
    val emailRequester = remember { BringIntoViewRequester() }
    val phoneRequester = remember { BringIntoViewRequester() }

    // Edit mode depends only on whether a customer is present. It picks the title, the view-model
    // call and how an empty email or phone is handled.
    val isEdit = param.customer != null

    // Requires a non-empty name and at least one of email or phone, and each of the three values
    // must also pass its own validator. For example, name "Ann" with an empty email and phone
    // fails the presence check, and because && short-circuits, no validator runs.
    fun checkValid() : Boolean {
        return state.name.value.isNotEmpty() && (state.email.value.isNotEmpty() || state.phone.value.isNotEmpty())
                && isInputNameValid(state.name.value) && isInputPhoneValid(state.phone.value)
                && isInputEmailValid(state.email.value)
    }

    // Starts from a builder made from the existing customer when editing, otherwise from a blank
    // one, then writes the form values over it. Name, addresses and company are set in both modes.
    fun getCustomerBuilder(): Customer.Builder {
        val builder = param.customer?.let {
            Customer.Builder(it)
        } ?: Customer.Builder()
        builder.setName(state.name.value)
        // When adding, an empty email is not passed to the builder; in edit mode it always is, so a
        // cleared field replaces the old value. The phone is handled the same way below.
        if (isEdit || state.email.value.isNotEmpty()) {
            builder.setEmail(state.email.value)
        }
        if (isEdit || state.phone.value.isNotEmpty()) {
            builder.setPhone(state.phone.value)
        }
        // Addresses come from the state's ready-address list rather than from raw field values.
        builder.setAddresses(state.getReadyAddresses())
        builder.setCompany(state.company.value)
        return builder
    }

    val coroutineScope = rememberCoroutineScope()
    // Submits only when checkValid() passes. The view-model call runs in a coroutine from this
    // composition's scope, while closeAddCustomer() runs right away, only when the check passes.
    fun checkSubmit() {
        if (checkValid()) {
            coroutineScope.launch {
                if (isEdit) {
                    customerFormViewModel.editCustomer(
                        getCustomerBuilder()
                    )
                } else {
                    customerFormViewModel.addCustomer(
                        getCustomerBuilder()
                    )
                }
            }
            closeAddCustomer()
        }
    }

    // The box has a fixed height of 400dp. The background image is drawn first, so the column is
    // laid out on top of it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(400.dp)
    ) {
        // FillBounds stretches the image to the box width without keeping its aspect ratio.
        Image(
            painter = painterResource(id = R.drawable.bg_add_customer),
            modifier = Modifier.fillMaxWidth(),
            contentDescription = null,
            contentScale = ContentScale.FillBounds
        )
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The title resource switches between the edit and add strings based on isEdit.
                Text(
                    text = stringResource(
                        if (isEdit) R.string.edit_customer else R.string.add_customer), fontSize = 12.sp, fontWeight = FontWeight.Bold, color = AppColors2.titleTextColor())
                Spacer(modifier = Modifier.padding(end = 10.dp))
                // The name and phone inputs share the rest of the header row, spaced evenly. Each
                // gets its own requester so it can be brought into view.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    AddNameView(state, nameRequester)
                    Spacer(modifier = Modifier.padding(end = 16.dp))
                    AddPhoneView(state, phoneRequester)
                }
            }
        }
    }
}

@Preview
@Composable
fun DialogAddCustomerPreview() {
    CustomerFormViewModel(LocalContext.current.applicationContext as android.app.Application)
    // Renders with a default-constructed route parameter and a close callback that does nothing.
    DialogAddCustomer(
        param = AddCustomerRouterParam(),
        customerFormViewModel = hiltViewModel(),
        closeAddCustomer = {}
    )
}
