/*
 * Renders the driver section of a delivery order detail screen in Compose: a name row, an optional
 * phone row with a dial icon, and a booking-code row that copies its code when tapped. DriverView
 * reads the order detail state from DeliveryOrderDetailViewModel, decides which rows to emit and
 * passes plain strings down to them. DriverPhoneView gets the view model again to find the number
 * it dials. Each row stacks a secondary-colored label over a primary-colored value, and DriverView
 * follows every row it emits with a full-width divider.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.ToastUtil
import app.ext.clickableNoIndication
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.PhoneUtils
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider

/**
 * The height is applied before the padding, so the 72dp total includes the 14dp top padding and
 * the label/value column gets the remaining 58dp.
 */
@Composable
fun DriverBookingIdView(bookingCode: String) = Row(
    modifier = Modifier
        .height(72.dp)
        .fillMaxWidth()
        .padding(top = 14.dp)
        .clickableNoIndication {
            // The whole row is the tap target, not just the icon. The toast appears only after
            // ClipboardUtils.copyText returns normally.
            ClipboardUtils.copyText(bookingCode)
            ToastUtil.showPlainRes(R.string.order_copy_success)
        },
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.CenterVertically
) {
    Column(
        modifier = Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.delivery_detail_booking_id),
            style = AppTypography.label().copy(color = AppColors2.textSecondary)
        )
        // The 10dp gap separates the label from the value, and the trailing 16dp spacer keeps the
        // bottom gap the same as in DriverNameView and DriverPhoneView.
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = bookingCode,
            style = AppTypography.body().copy(color = AppColors2.textPrimary)
        )
        Spacer(modifier = Modifier.height(16.dp))
    }

    // The icon sits in a 32dp circular chip. The Image centers itself with align, so the Box's
    // TopStart alignment does not decide where it is placed.
    Box(
        modifier = Modifier
            .size(32.dp)
            .clip(CircleShape)
            .background(AppColors2.background),
        contentAlignment = Alignment.TopStart
    ) {
        // The icon is decorative (its contentDescription is null), and the tap is handled by the
        // row's click modifier rather than by the image.
        Image(
            painter = painterResource(id = R.drawable.ic_copy),
            contentDescription = null,
            modifier = Modifier
                .size(16.dp)
                .background(Color.White)
                .align(Alignment.Center),
            colorFilter = ColorFilter.tint(AppColors2.iconTint)
        )
    }
}

/**
 * Unlike the phone and booking rows, this row has no fixed height, so it grows with the name text,
 * and it is not clickable.
 */
@Composable
fun DriverNameView(name: String) = Column(
    modifier = Modifier
        .fillMaxWidth()
        .padding(top = 16.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
) {
    Text(
        text = stringResource(R.string.delivery_detail_name),
        style = AppTypography.label().copy(color = AppColors2.textSecondary)
    )
    Spacer(modifier = Modifier.height(10.dp))
    Text(
        text = name,
        style = AppTypography.body().copy(color = AppColors2.textPrimary)
    )
    Spacer(modifier = Modifier.height(16.dp))
}

@Composable
fun DriverPhoneView(phone: String) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner for this class and
    // default key, so this is the same object DriverView reads when both are composed under one
    // owner.
    val orderDetailViewModel: DeliveryOrderDetailViewModel = viewModel()

    Row(
        modifier = Modifier
            .height(72.dp)
            .fillMaxWidth()
            .padding(top = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.delivery_detail_phone),
                style = AppTypography.label().copy(color = AppColors2.textSecondary)
            )
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = phone,
                style = AppTypography.body().copy(color = AppColors2.textPrimary)
            )
            Spacer(modifier = Modifier.height(16.dp))
        }

        // The call icon appears only when PhoneUtils.isPhone() returns true. Otherwise the row shows just the
        // label and number.
        if (PhoneUtils.isPhone()) {
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(AppColors2.background),
                contentAlignment = Alignment.TopStart
            ) {
                // Only the 16dp icon carries the click modifier, so the touch target is the icon
                // itself, not the 32dp chip or the whole row as in the booking row.
                Image(
                    painter = painterResource(id = R.drawable.ic_phone),
                    contentDescription = null,
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.Center)
                        .clickableNoIndication {
                            // The number dialed comes from the view model's current driver mobile,
                            // not from the phone argument that is displayed. If the state, driver
                            // or mobile is null at tap time, nothing happens.
                            orderDetailViewModel.orderDetailState.value?.driver?.mobile?.let {
                                PhoneUtils.dial(it)
                            }
                        }
                )
            }
        }
    }
}

/**
 * Only the bottom inset of paddingValues is used, and 16dp of horizontal padding is added on both
 * sides.
 */
@Composable
fun DriverView(paddingValues: PaddingValues) {
    val orderDetailViewModel: DeliveryOrderDetailViewModel = viewModel()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
            .padding(bottom = paddingValues.calculateBottomPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The whole driver block is skipped when the state or the driver is null. Once a driver
        // exists, the name row is always shown, even for an empty name.
        orderDetailViewModel.orderDetailState.value?.driver?.let {
            DriverNameView(name = it.name)
            CommonDivider(modifier = Modifier.fillMaxWidth(), color = AppColors2.divider)

            // isNullOrBlank smart-casts mobile to a non-null String inside the block. For example,
            // a mobile of " " skips both the phone row and its divider.
            if (!it.mobile.isNullOrBlank()) {
                DriverPhoneView(phone = it.mobile)
                CommonDivider(modifier = Modifier.fillMaxWidth(), color = AppColors2.divider)
            }
        }

        // The booking row depends only on bookingCode, not on the driver, and an empty code still
        // renders because only null is filtered out.
        orderDetailViewModel.orderDetailState.value?.bookingCode?.let {
            DriverBookingIdView(bookingCode = it)
            CommonDivider(modifier = Modifier.fillMaxWidth(), color = AppColors2.divider)
        }
    }
}
