/*
 * Renders the customer section of a delivery order detail screen from the order held by
 * DeliveryOrderDetailViewModel. CustomerView reads the current order state and looks for a name
 * and a phone number on the customer record first, then on the delivery address. The address comes
 * only from the delivery address. Each value found is shown through one of the label-and-value
 * composables below and is followed by a full-width divider. A missing value drops both its block
 * and its divider.
 */
package app.delivery.summary

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ext.clickableNoIndication

import com.blankj.utilcode.util.PhoneUtils
import com.fensaren.data.delivery.common.model.getDetailSiteStreet
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel

import theme.AppColors2
import theme.AppTypography

import ui.common.CommonDivider

/**
 * Puts a localized label over the address text. It uses 16dp above, 10dp between and a 16dp spacer
 * after, the same spacing as CustomerNameView, so stacked sections stay even.
 */
@Composable
fun CustomerAddressView(address: String) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.address_address),
            style = AppTypography.label().copy(color = AppColors2.textSecondary())
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = address,
            style = AppTypography.body().copy(color = AppColors2.textPrimary())
        )
        Spacer(Modifier.height(16.dp))
    }

}


/**
 * Uses the same layout as CustomerAddressView with the name label. CustomerView calls it only with
 * a non-null name that passed its emptiness check.
 */
@Composable
fun CustomerNameView(name: String) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.delivery_detail_name),
            style = AppTypography.label().copy(color = AppColors2.textSecondary())
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = name,
            style = AppTypography.body().copy(color = AppColors2.textPrimary())
        )
        Spacer(Modifier.height(16.dp))
    }

}

@Composable
fun CustomerPhoneView(mobile: String) {
    // The 72dp height includes the 16dp top padding, which leaves 56dp for the label column.
    // SpaceBetween pushes the call button to the far end of the row.
    Row(
        Modifier
            .height(72.dp)
            .fillMaxWidth()
            .padding(top = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column(
            Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.delivery_detail_phone),
                style = AppTypography.label().copy(color = AppColors2.textSecondary())
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = mobile,
                style = AppTypography.body().copy(color = AppColors2.textPrimary())
            )
            Spacer(Modifier.height(16.dp))
        }
        // The call button is only shown on devices that can place calls.
        if (PhoneUtils.isPhone())
            // The 32dp circle is only a backdrop. The tap handler sits on the 16dp icon inside it,
            // so only the icon area starts dialing.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(AppColors2.iconBackground()),
                contentAlignment = Alignment.TopStart,
            ) {
                // The image centers itself with align, which overrides the box's TopStart
                // alignment. A tap passes the shown number to PhoneUtils.dial, which opens the
                // dialer with that number rather than placing the call directly.
                Image(
                    painter = painterResource(R.drawable.ic_phone),
                    contentDescription = null,
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.Center)
                        .clickableNoIndication { PhoneUtils.dial(mobile) },
                )
            }

    }
}

/**
 * Only the bottom inset of paddingValues is applied, on top of the fixed 16dp side padding, so
 * content at the end of the column is not covered by whatever the enclosing layout reserves there.
 */
@Composable
fun CustomerView(paddingValues: PaddingValues) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this view
    // reads the same order state as other composables in that scope.
    val model = viewModel<DeliveryOrderDetailViewModel>()
    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
            .padding(bottom = paddingValues.calculateBottomPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // If the order state is null, every lookup below yields null and the column renders empty.
        val customName = model.orderDetailState.value?.customerModel?.name
        // A name made only of spaces counts as missing here, so "  " falls through to the delivery
        // address name.
        if (!customName.isNullOrBlank()) {
            CustomerNameView(customName)
            CommonDivider(
                modifier = Modifier.fillMaxWidth(),
                color = AppColors2.dividerColor()
            )
        } else {
            // Fall back to the name stored on the delivery address.
            val deliveryAddressName =
                model.orderDetailState.value?.delivery_address?.name
            // This fallback check uses isNullOrEmpty, so only null or "" is skipped here. A
            // whitespace-only address name is still shown.
            if (!deliveryAddressName.isNullOrEmpty()) {
                CustomerNameView(deliveryAddressName)
                CommonDivider(
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors2.dividerColor()
                )
            }
        }
        val customerPhone = model.orderDetailState.value?.customerModel?.mobile
        // The phone follows the same two-step choice as the name: a blank customer mobile falls
        // back to the delivery address mobile.
        if (!customerPhone.isNullOrBlank()) {
            CustomerPhoneView(customerPhone)
            CommonDivider(
                modifier = Modifier.fillMaxWidth(),
                color = AppColors2.dividerColor()
            )
        } else {
            // Fall back to the phone number stored on the delivery address.
            val deliveryAddressPhone =
                model.orderDetailState.value?.delivery_address?.mobile
            if (!deliveryAddressPhone.isNullOrEmpty()) {
                CustomerPhoneView(deliveryAddressPhone)
                CommonDivider(
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors2.dividerColor()
                )
            }
        }
        // The address has no customer-record fallback. If delivery_address is null, or
        // getDetailSiteStreet gives null or "", the address block and its divider are left out.
        val customerAddress =
            model.orderDetailState.value?.delivery_address?.getDetailSiteStreet()
        if (!customerAddress.isNullOrEmpty()) {
            CustomerAddressView(customerAddress)
            CommonDivider(
                modifier = Modifier.fillMaxWidth(),
                color = AppColors2.dividerColor()
            )
        }
    }
}
