/*
 * Shows a confirmation dialog with a buyer's taxpayer details and reports whether the user chose
 * to save them. DialogSelectBuyerConfirm reads fixed fields from the TaxpayerInfoModel and renders
 * each label and value pair through DialogSelectBuyerConfirmItem, which shows a dash when a value
 * is missing. A local checkbox state, seeded from initialSelected, is handed to onConfirmClick
 * when Confirm is pressed. Closing the dialog calls onDismissClick instead. Because the dialog is
 * always shown once composed, the caller controls visibility by composing this function or leaving
 * it out.
 */
package app.invoice

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.data.crm.model.TaxpayerInfoModel
import com.fensaren.data.crm.model.getAddress
import com.fensaren.module_crm.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonDivider
import ui.common.CommonCloseableDialog

@Composable
fun DialogSelectBuyerConfirm(
    model: TaxpayerInfoModel,
    initialSelected: Boolean = false,
    onDismissClick: () -> Unit,
    onConfirmClick: (isSelected: Boolean) -> Unit,
) {

    // The remember call has no keys, so initialSelected is read only on first composition. If the
    // caller later passes a different initialSelected, the checkbox state is not reset. The state
    // also lives only as long as this composition, since it is remember rather than
    // rememberSaveable.
    val isSelected = remember {
        mutableStateOf(initialSelected)
    }

    // showDialog is hard-coded to true. The width is fixed at 496dp, and the height may vary
    // between 500dp and 600dp, so the weighted field area below absorbs whatever height is left.
    CommonCloseableDialog(
        modifier = Modifier
            .width(496.dp)
            .heightIn(min = 500.dp, max = 600.dp),
        showCloseIcon = true,
        onDismissRequest = { onDismissClick() },
        showDialog = true
    ) {
        Column(
            modifier = Modifier
                .padding(top = 40.dp, bottom = 24.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.e_invoice_confirm_information),
                modifier = Modifier
                    .padding(horizontal = 40.dp)
                    .wrapContentSize(),
                textAlign = TextAlign.Center,
                style = AppTypography.dialogTitle().copy(color = AppColors2.textPrimary()),
            )
            Spacer(Modifier.size(40.dp))
            // weight(1f) gives this field column the height left between the title and the footer,
            // meaning the divider, optional checkbox row and Confirm button, within the dialog's
            // height bounds.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 40.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // Each two-item row gives both items weight 1f, so they split the row width
                // equally after the 24dp gap. Rows holding one weighted item let that item take
                // the full width.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(24.dp)
                ) {
                    DialogSelectBuyerConfirmItem(
                        modifier = Modifier.weight(1f),
                        title = stringResource(R.string.e_invoice_buyer_name),
                        value = model.name,
                    )
                    DialogSelectBuyerConfirmItem(
                        modifier = Modifier.weight(1f),
                        title = stringResource(R.string.e_invoice_buyer_tin_no),
                        value = model.tin,
                    )
                }
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(24.dp)
                ) {
                    DialogSelectBuyerConfirmItem(
                        modifier = Modifier.weight(1f),
                        title = stringResource(R.string.e_invoice_buyer_registration_no),
                        value = model.id_doc_no,
                    )
                    // Only the first entry of trn_list is shown. A null list, an empty list or a
                    // null number all yield null, which the item renders as a dash.
                    DialogSelectBuyerConfirmItem(
                        modifier = Modifier.weight(1f),
                        title = stringResource(R.string.e_invoice_buyer_sst_registration_no),
                        value = model.trn_list?.firstOrNull()?.number,
                    )
                }
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(24.dp)
                ) {
                    DialogSelectBuyerConfirmItem(
                        modifier = Modifier.weight(1f),
                        title = stringResource(R.string.e_invoice_buyer_email),
                        value = model.email,
                    )
                    DialogSelectBuyerConfirmItem(
                        modifier = Modifier.weight(1f),
                        title = stringResource(R.string.e_invoice_buyer_contact_no),
                        value = model.contact_number,
                    )
                }
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(24.dp)
                ) {
                    // getAddress is called only when address is non-null. Otherwise the value is
                    // null and a dash is shown.
                    DialogSelectBuyerConfirmItem(
                        modifier = Modifier.weight(1f),
                        title = stringResource(R.string.e_invoice_buyer_address),
                        value = model.address?.getAddress(),
                    )
                }
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(24.dp)
                ) {
                    DialogSelectBuyerConfirmItem(
                        modifier = Modifier.weight(1f),
                        title = stringResource(R.string.common_remark),
                        value = model.remark,
                    )
                }
            }
            CommonDivider(color = AppColors2.divider())
            Spacer(Modifier.size(24.dp))
            // The checkbox row exists only when initialSelected is true. When it is false, the
            // user cannot toggle isSelected, so Confirm always reports false. When it is true,
            // Confirm reports true unless the user taps the box an odd number of times; for
            // example, one tap makes it false.
            if (initialSelected) {
                Row(
                    modifier = Modifier.padding(horizontal = 40.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // When the box is checked, the border turns transparent and the 24dp select
                    // icon fills the box. When it is unchecked, only the divider-coloured outline
                    // is drawn.
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .border(
                                width = 1.dp,
                                color = if (isSelected.value) Color.Transparent else AppColors2.divider(),
                                shape = AppShapes.checkBoxShape()
                            )
                            .clickableNoIndication {
                                // Writing the state triggers recomposition, which updates both the
                                // border colour and the presence of the icon. Only the box itself
                                // is clickable, not the label text.
                                isSelected.value = !isSelected.value
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        if (isSelected.value) {
                            Image(
                                painterResource(R.drawable.ic_common_white_select),
                                modifier = Modifier.size(24.dp),
                                contentDescription = null
                            )
                        }
                    }
                    Spacer(Modifier.width(8.dp))
                    Text(
                        stringResource(R.string.e_invoice_save_invoice_info_customer_info),
                        style = AppTypography.checkboxLabel().copy(color = AppColors2.textPrimary())
                    )
                    // This weighted spacer pushes the checkbox and its label to the start of the
                    // row.
                    Spacer(Modifier.weight(1f))
                }
                Spacer(Modifier.size(12.dp))
            }
            Row(
                modifier = Modifier.padding(horizontal = 40.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Center,
            ) {
                // Confirm passes the current checkbox value and does not call onDismissClick.
                // Closing the dialog after confirming is left to the caller.
                ActionButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(R.string.common_confirm),
                    onClick = {
                        onConfirmClick.invoke(isSelected.value)
                    }
                )
            }
        }
    }
}

/**
 * Stacks a title above its value with an 8dp gap. It uses the given modifier so that the parent
 * row can apply its weight.
 */
@Composable
fun DialogSelectBuyerConfirmItem(
    modifier: Modifier = Modifier,
    title: String,
    value: String?,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            title,
            style = AppTypography.itemTitle().copy(color = AppColors2.textLabel()),
        )
        // A null or empty value shows "-". A blank but non-empty string, such as a single space,
        // is shown as-is because isNotEmpty only checks the length.
        Text(
            if (value?.isNotEmpty() == true) value else "-",
            style = AppTypography.itemValue().copy(color = AppColors2.textValue())
        )
    }
}
