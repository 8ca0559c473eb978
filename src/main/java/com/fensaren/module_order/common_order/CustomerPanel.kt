/*
 * The customer display's order panel: on the left the customer's corner (who is logged in to the
 * order, or a phone login and a sign-up form for the customer to fill in), on the right the order
 * itself. When the display is set not to show member info, the left side shows the shop's left
 * picture instead.
 */
package com.fensaren.module_order.common_order

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.customer.CustomerFormState
import app.formstate.ContactFormState
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.fensaren.module_order.R

/**
 * [displayMemberInfo] chooses the customer corner over the left picture ([leftImages]' first).
 * [state] holds the customer logged in to the order. [onLogin] gets the phone the customer
 * typed; [onFormSubmit] gets the filled sign-up form and a callback that the caller runs when the
 * sign-up failed, which opens the form again. [hint] (the order number) shows above the corner.
 */
@Composable
fun CustomerPanel(
    displayMemberInfo: Boolean,
    leftImages: List<String>,
    state: CustomerFormState,
    content: @Composable () -> Unit,
    onLogin: (String) -> Unit,
    onFormSubmit: (ContactFormState, () -> Unit) -> Unit,
    hint: String = "",
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Image(
            painter = painterResource(R.drawable.ic_screen2_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The left side takes 40% of the width, the order 60%.
            Box(Modifier.fillMaxHeight().weight(4f), contentAlignment = Alignment.TopStart) {
                if (displayMemberInfo) {
                    CustomerCorner(state, onLogin, onFormSubmit, hint)
                } else {
                    Image(
                        painter = rememberAsyncImagePainter(
                            model = ImageRequest.Builder(LocalContext.current)
                                .data(leftImages.firstOrNull() ?: "")
                                .placeholder(R.drawable.ic_screen2_left)
                                .error(R.drawable.ic_screen2_left)
                                .fallback(R.drawable.ic_screen2_left)
                                .build()
                        ),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            Box(Modifier.fillMaxHeight().weight(6f), contentAlignment = Alignment.TopStart) {
                content()
            }
        }
    }
}

@Composable
private fun CustomerCorner(
    state: CustomerFormState,
    onLogin: (String) -> Unit,
    onFormSubmit: (ContactFormState, () -> Unit) -> Unit,
    hint: String,
) {
    val customer = state.customer.value
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 40.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        if (hint.isNotEmpty()) {
            Text(text = hint, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))
        }
        // A customer without a user id is not logged in.
        if (!customer?.user_id.isNullOrEmpty()) {
            Text(text = customer?.name.orEmpty(), fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(text = customer?.phone.orEmpty(), fontSize = 18.sp)
            Spacer(Modifier.height(8.dp))
            Text(text = stringResource(R.string.screen2_points) + ": " + (customer?.point_count ?: 0), fontSize = 18.sp)
        } else {
            CustomerLogin(state, onLogin, onFormSubmit)
        }
    }
}

@Composable
private fun CustomerLogin(
    state: CustomerFormState,
    onLogin: (String) -> Unit,
    onFormSubmit: (ContactFormState, () -> Unit) -> Unit,
) {
    var phone by remember { mutableStateOf("") }
    val form = remember { ContactFormState() }
    var signingUp by remember { mutableStateOf(false) }
    // While a sign-up is with the caller the form can't be sent again, until the caller reports a
    // failure or the customer edits or leaves the form.
    var submitting by remember { mutableStateOf(false) }

    if (!signingUp) {
        OutlinedTextField(
            value = phone,
            onValueChange = { phone = it.filter { c -> c.isDigit() } },
            label = { Text(stringResource(R.string.customer_new_phone)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(12.dp))
        Button(
            onClick = { onLogin(phone) },
            enabled = phone.isNotEmpty() && !state.loading.value,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.common_login))
        }
        TextButton(
            onClick = {
                form.phone = phone
                signingUp = true
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.customer_add_new))
        }
    } else {
        OutlinedTextField(
            value = form.name,
            onValueChange = { form.name = it; submitting = false },
            label = { Text(stringResource(R.string.customer_new_name)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = form.phone,
            onValueChange = { form.phone = it.filter { c -> c.isDigit() }; submitting = false },
            label = { Text(stringResource(R.string.customer_new_phone)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = form.email.value,
            onValueChange = { form.email.value = it; submitting = false },
            label = { Text(stringResource(R.string.customer_new_email)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            TextButton(onClick = { signingUp = false; submitting = false }, modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.common_cancel))
            }
            Button(
                onClick = {
                    submitting = true
                    onFormSubmit(form) { submitting = false }
                },
                enabled = !submitting && form.name.isNotBlank() && form.phone.isNotEmpty(),
                modifier = Modifier.weight(1f),
            ) {
                Text(stringResource(R.string.common_confirm))
            }
        }
    }
}
