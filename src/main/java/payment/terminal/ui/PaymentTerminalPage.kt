/*
 * Renders the payment terminal screen: a three-column grid holding a single card, followed by a
 * tips panel. PaymentTerminalPage reads terminalConfig, isCloudTerminal and selectedDevice from
 * PaymentTerminalViewModel and picks one of two cards. With no config it shows an add card;
 * otherwise it shows a card describing the configured terminal. The add card and the terminal
 * card's settings button both open the same add-terminal page through ModuleNavigator, while the
 * status button appears only for cloud terminals and calls updateDeviceStatus on the view model.
 */
package payment.terminal.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.navigation.ModuleNavigator
import app.ext.clickableNoIndication
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.shop.model.terminalName
import com.fensaren.data.shop.model.terminalDescription
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.calrilio.main.view_model.PaymentTerminalViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import tablet.hoxxes.ps.R
import ui.common.ActionButton

/**
 * White tips card with only a 16dp left margin; the first padding sits outside the background as a
 * margin and the second sits inside it as inner spacing.
 */
@Composable
fun ConnectTipsView() {
    Column(
        modifier = Modifier
            .padding(start = 16.dp)
            .background(Color.White, AppShapes.cardShape())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            text = stringResource(R.string.payment_terminal_connect_tips),
            style = AppTypography.bodyTextStyle().copy(color = AppColors2.secondaryTextColor())
        )

        // A null contentDescription marks the illustration as decorative, so accessibility
        // services skip it.
        Image(
            modifier = Modifier,
            painter = painterResource(R.drawable.ic_payment_terminal_tips),
            contentDescription = null
        )
    }
}

@Composable
fun PaymentTerminalAddItemView(onClick: () -> Unit) {
    // Uses the same fixed 298x156dp size as the terminal card so both cards line up in the grid;
    // because clickableNoIndication comes after the 16dp padding, the tap area is the region
    // inside that padding.
    Column(
        modifier = Modifier
            .width(298.dp)
            .height(156.dp)
            .background(Color.White, AppShapes.cardShape())
            .border(1.dp, AppColors2.accentColor(), AppShapes.cardShape())
            .padding(16.dp)
            .clickableNoIndication(onClick = { onClick() }),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // A literal "+" is put in front of the localized label, so translations need not include
        // it.
        Text(
            text = "+" + stringResource(R.string.payment_terminal_add),
            style = AppTypography.titleTextStyle().copy(color = AppColors2.accentColor())
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = stringResource(R.string.payment_terminal_connect_type_tips),
            style = AppTypography.captionTextStyle().copy(color = AppColors2.secondaryTextColor())
        )
    }
}

/**
 * Callers pass the trailing lambda as onSettingsClick. Leaving device null hides the status
 * column, and leaving onDeviceStatusClick null hides the device-status button.
 */
@Composable
fun PaymentTerminalListItemView(
    title: String,
    description: String,
    port: String,
    onDeviceStatusClick: (() -> Unit)? = null,
    device: PayDeviceListItemModel? = null,
    onSettingsClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .width(298.dp)
            .height(156.dp)
            .background(Color.White, AppShapes.cardShape())
            .border(1.dp, AppColors2.accentColor(), AppShapes.cardShape())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Weight 1 lets the title and address take all the width the status column leaves,
            // which pushes the status column to the right edge.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = title,
                    style = AppTypography.titleTextStyle().copy(color = AppColors2.primaryTextColor())
                )
                // Joins description and port with a colon, so "LAN" and "8080" show as "LAN:8080",
                // and an empty port shows as "LAN:".
                Text(
                    text = "$description:$port",
                    style = AppTypography.captionTextStyle().copy(color = AppColors2.secondaryTextColor())
                )
            }
            // Each status line is drawn only when its flag is non-null, so an unknown isEnable or
            // isConnect drops that line instead of showing it as false.
            if (null != device) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
                    horizontalAlignment = Alignment.Start,
                ) {
                    device.isEnable?.let {
                        PaymentTerminalStatusView(
                            stringResource(if (it) R.string.payment_terminal_enabled else R.string.payment_terminal_disabled),
                            it
                        )
                    }
                    device.isConnect?.let {
                        PaymentTerminalStatusView(
                            stringResource(if (it) R.string.payment_terminal_connected else R.string.payment_terminal_disconnected),
                            it
                        )
                    }
                }
            }
        }
        // This weighted spacer takes up the leftover height, which keeps the button row at the
        // bottom of the fixed 156dp card.
        Spacer(modifier = Modifier.weight(1f))
        Row(
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The device-status button exists only when a callback was given; on this page that
            // happens only for cloud terminals.
            onDeviceStatusClick?.let {
                ActionButton(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    text = stringResource(R.string.payment_terminal_device_status),
                    size = ButtonSize.Medium,
                    onClick = { it() }
                )
            }
            // When both buttons are shown they split the row evenly through equal weights. When
            // settings is alone it keeps at least 127dp and sits at the right through
            // Arrangement.End.
            ActionButton(
                modifier = Modifier
                    .then(
                        if (null != onDeviceStatusClick) {
                            Modifier.weight(1f)
                        } else {
                            Modifier.widthIn(min = 127.dp)
                        }
                    )
                    .padding(horizontal = 8.dp),
                text = stringResource(R.string.payment_terminal_settings),
                size = ButtonSize.Medium,
                onClick = { onSettingsClick() }
            )
        }
    }
}

/**
 * Draws a colored dot and a label that share one color, active or inactive, chosen by the flag.
 * The card uses this view for both the enabled and the connected flags, and the label width is
 * capped at 111dp.
 */
@Composable
fun PaymentTerminalStatusView(
    text: String,
    connect: Boolean
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(8.dp)
                .background(if (connect) AppColors.statusActiveColor() else AppColors.statusInactiveColor(), CircleShape)
        )
        Spacer(Modifier.size(8.dp))
        Text(
            text = text, modifier = Modifier.widthIn(max = 111.dp),
            style = AppTypography.titleTextStyle().copy(color = if (connect) AppColors.statusActiveColor() else AppColors.statusInactiveColor())
        )
    }
}

@Composable
fun PaymentTerminalPage() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
    // recompositions reuse it rather than creating a new one.
    val viewModel = viewModel<PaymentTerminalViewModel>()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.pageBackgroundColor()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors2.pageBackgroundColor())
                .clickableNoIndication { },
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // With no terminal configured, the grid's only item is the add card.
            if (null == viewModel.terminalConfig.value) {
                item { PaymentTerminalAddItemView { ModuleNavigator.createAddPaymentTerminalPage() } }
            } else {
                item {
                    val model = viewModel.terminalConfig.value!!
                    // The named onDeviceStatusClick sits in its own position, so device can follow
                    // it positionally. A null port becomes an empty string before it reaches the
                    // card.
                    PaymentTerminalListItemView(
                        model.terminalName,
                        model.terminalDescription,
                        model.port.orEmpty(),
                        onDeviceStatusClick = if (viewModel.isCloudTerminal.value) {
                            {
                                // Called only when isCloudTerminal was true at composition time;
                                // otherwise the lambda is replaced by null and the button is not
                                // drawn.
                                viewModel.updateDeviceStatus(true)
                            }
                        } else {
                            null
                        },
                        viewModel.selectedDevice.value
                    ) {
                        // The settings button leads to the same add-terminal page as the add card.
                        ModuleNavigator.createAddPaymentTerminalPage()
                    }
                }
            }
        }
        // The tips panel sits below the grid and is shown whether or not a terminal is configured.
        ConnectTipsView()
    }
}
