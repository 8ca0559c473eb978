/*
 * Compose UI for a member-card form row and an address label tag. AddItemTitleView draws a field
 * caption, and AddMemberCardView places it above a card-number input with a reader icon laid over
 * its right end. The input reads and writes customerForm.idCard directly, so the caller's form
 * state holds the value across recompositions. Tapping the icon calls toNfcScanPage on the
 * screen's CRMViewModel. tagView draws a rounded chip whose fill comes from categoryColor and
 * whose text comes from labelStringValue on the same AddressBean.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.customer.state.CustomerFormState
import app.ext.clickableNoIndication
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonInputItemView
import androidx.compose.foundation.ExperimentalFoundationApi

@Composable
fun AddItemTitleView(title: String, required: Boolean = false) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both branches take the same 12dp width, so captions with and without the asterisk start
        // their text at the same x position.
        if (required) {
            Text(
                text = "*",
                modifier = Modifier.Companion.size(12.dp),
                textAlign = TextAlign.Center,
                style = AppTypography.textStyle()
                    .copy(color = AppColors2.primaryText())
            )
        } else {
            Spacer(modifier = Modifier.Companion.size(12.dp))
        }
        Text(
            text = title,
            style = AppTypography.textStyle()
                .copy(color = AppColors2.secondaryText())
        )
        // The weighted spacer takes whatever width the row has left, which keeps the caption
        // pinned to the start.
        Spacer(modifier = Modifier.weight(1f))
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AddMemberCardView(
    customerForm: CustomerFormState,
    requester: BringIntoViewRequester,
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so every
    // recomposition reuses one CRMViewModel instead of creating a new one.
    val crmViewModel: CRMViewModel = viewModel()
    Column(
        modifier = Modifier.Companion.width(212.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Companion.Start,
    ) {
        // required is left false, so the caption gets the 12dp spacer, which matches the 12dp
        // start padding of the input box below and lines the input up under the caption text.
        AddItemTitleView(stringResource(R.string.card_card_number))
        Spacer(modifier = Modifier.Companion.size(8.dp))
        // Padding is applied before fillMaxWidth and background, so inside the 212dp column the
        // filled surface is 200dp by 32dp, starting 12dp in.
        Box(
            modifier = Modifier.Companion
                .padding(start = 12.dp)
                .fillMaxWidth()
                .height(32.dp)
                .background(AppColors2.surfaceColor()),
            contentAlignment = Alignment.Companion.TopStart
        ) {
            // Typing and clearing both write to customerForm.idCard, so the field shows whatever
            // that state holds, including values set elsewhere. The 32dp height matches the box.
            CommonInputItemView(
                value = customerForm.idCard.value,
                placeholder = stringResource(R.string.customer_input),
                keyboardType = KeyboardType.Companion.Ascii,
                onValueChange = { newFirstName ->
                    customerForm.idCard.value = newFirstName
                },
                height = 32.dp,
                maxLen = 20,
                onClearTextClick = {
                    customerForm.idCard.value = ""
                },
                bringIntoViewRequester = requester,
            )
            // Aligned CenterEnd in the Box, this row is drawn on top of the input's right end
            // rather than beside it, so it covers the last 32dp of the field.
            Row(
                modifier = Modifier.Companion.fillMaxHeight().align(Alignment.Companion.CenterEnd),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Companion.CenterVertically
            ) {
                Box(
                    modifier = Modifier.Companion.fillMaxHeight().width(32.dp).clickableNoIndication {
                        crmViewModel.toNfcScanPage()
                    },
                    contentAlignment = Alignment.Companion.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_card_reader_icon),
                        contentDescription = null,
                        modifier = Modifier.Companion.size(16.dp)
                    )
                }
            }
        }
    }
}

/**
 * The chip is 22dp tall and at least 70dp wide, so short labels are centered in 70dp and longer
 * ones grow with 8dp side padding on a single line.
 */
@Composable
private fun tagView(address: AddressBean) {
    Box(
        modifier = Modifier
            .height(22.dp)
            .widthIn(min = 70.dp)
            .background(
                color = categoryColor(address),
                shape = RoundedCornerShape(4.dp)
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            modifier = Modifier.padding(horizontal = 8.dp),
            text = address.labelStringValue(),
            style = AppTypography.textStyle()
                .copy(color = AppColors2.primaryText2()),
            maxLines = 1
        )
    }
}

@Composable
private fun categoryColor(address: AddressBean): Color {
    // Labels 1 and 2 get their own colors. Label 3 and every other value, including 0 or
    // negatives, fall through to secondary4, so unknown labels look like label 3.
    return when (address.label) {
        1 -> AppColors2.secondary6()
        2 -> AppColors2.secondary5()
        3 -> AppColors2.secondary4()
        else -> AppColors2.secondary4()
    }

}
