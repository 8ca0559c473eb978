/*
 * Draws a tappable card that shows the customer's chosen delivery address, or a prompt to add one
 * when none is chosen, and hosts the address-picker dialog. The composable reads the customer from
 * state and looks up the address at selectedDeliveryIndex. It then builds a one-line contact
 * header and an optional location detail from that address. Tapping the card sets state.isSaving,
 * and while that flag is true DialogSelectAddress is composed. The dialog's callback clears the
 * flag and passes the chosen index to onSelect, so isSaving is the shared switch between card and
 * dialog.
 */
package dialog

import com.fensaren.module_crm.R
import com.fensaren.module_crm.dialog.DialogSelectAddress
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.customer.state.CustomerState
import app.ext.clickableNoIndication
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.getLocationDetail
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun CustomerDeliveryAddressView(
    selectedDeliveryIndex: Int?,
    state: CustomerState,
    onSelect: (Int) -> Unit = {},
) {
    val customer = state.customerState.value
    // The address is null when the list is null, when the index is null, or when the index is out
    // of range, because getOrNull returns null for it. For example, a list of two addresses with
    // index 2 gives null, and the card shows the add prompt.
    val address: CustomerDeliveryAddress? = customer.delivery_address
        ?.let {
            if (selectedDeliveryIndex != null)
                it.getOrNull(selectedDeliveryIndex)
            else
                null
        }

    // The contact name and number are joined by three spaces. For example, "Ann" and "555" give
    // "Ann   555".
    val addressText = if (address != null) {
        address.contact_name + "   " + address.contact_number
    } else {
        stringResource(R.string.address_add_new_address)
    }

    // This falls back to an empty string when there is no address or no location, so the check
    // below can skip the detail line.
    val addressDetail = address?.location?.let { getLocationDetail(it) } ?: ""

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppShapes.cardShape())
            .background(color = AppColors.cardBackground())
            .clickableNoIndication {
                // Tapping the card opens the address picker
                state.isSaving = true
            },
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With no address, only the prompt and edit icon are shown, centred by the row's spacedBy
        // arrangement.
        if (address == null) {
            Text(
                text = stringResource(R.string.address_add_new_address),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.labelStyle().copy(color = AppColors.hintText()),
            )
            Image(
                painter = painterResource(R.drawable.ic_delivery_edit),
                contentDescription = null,
                modifier = Modifier
                    .padding(vertical = 8.dp)
                    .size(24.dp)
            )
        } else {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
                    .padding(top = 10.dp, bottom = 12.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().height(24.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // The weight gives this text all remaining width, which keeps the icon at the
                    // right edge and cuts long text to one ellipsized line.
                    Text(
                        modifier = Modifier.weight(1f),
                        text = addressText,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.titleStyle().copy(color = AppColors.primaryText()),
                    )

                    Image(
                        painter = painterResource(R.drawable.ic_delivery_edit),
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                    )
                }
                if (addressDetail.length > 0) {
                    // No maxLines is set, so the location detail may wrap over several lines.
                    Text(
                        text = addressDetail,
                        overflow = TextOverflow.Ellipsis,
                        style = AppTypography.bodyStyle().copy(color = AppColors.primaryText()),
                    )
                }
            }
        }
    }


    // The current index is handed to the dialog together with the shared state.
    if (state.isSaving) {
        DialogSelectAddress(
            address = selectedDeliveryIndex,
            state = state,
        ) {
            // The flag is reset before forwarding the index so the dialog leaves composition on
            // the next pass.
            state.isSaving = false
            onSelect(it)
        }
    }
}
