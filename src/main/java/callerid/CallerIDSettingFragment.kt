package callerid

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import app.ext.clickableNoIndication
import tablet.hoxxes.ps.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonDivider
import ui.common.switchButton

/**
 * Draws one tip card. A 350 dp wide box holds an arrow image at its top-left and, stacked over it,
 * a white panel shifted 10 dp to the right, so the arrow sits at the panel's left edge 6 dp below
 * its top. It takes no parameters; where it appears on screen comes from the offset box in
 * CallerIDSettingExplainView.
 */
@Composable
fun CallerIDExplainView() {
    Surface(modifier = Modifier.padding(start = 10.dp), shape = AppShapes.panel, elevation = 18.dp
    ) {}
    Box(modifier = Modifier.width(350.dp)) {
        Image(painter = painterResource(id = R.drawable.ic_special_discount_left_arrow), contentDescription = null, modifier = Modifier.padding(top = 6.dp))
        // The 340 by 268 dp panel is clipped to the panel shape before the background is drawn, so
        // the white fill gets its corners. It is then padded by 24 dp, which leaves 292 by 220 dp
        // for the tips image that fillMaxSize stretches over.
        Column(
            modifier = Modifier
                .padding(start = 10.dp)
                .width(340.dp)
                .height(268.dp)
                .clip(AppShapes.panel)
                .background(color = Color.White)
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_callerid_tips),
                contentDescription = null,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

/**
 * Builds the settings page: a title, the enable switch, the port field, two help texts with a
 * picture, and a Save button. They sit in a 456 dp wide column that scrolls vertically once its
 * content is taller than the page. The page and the tip overlay are emitted one after another at
 * the same level.
 */
@Composable
fun CallerIDSetting() {
    // viewModel() returns the instance kept by the nearest ViewModelStoreOwner. Under the same
    // owner, this call and the ones in the switch, the port field and the tip overlay all share
    // one CallerIDViewModel and its state.
    val customerViewModel = viewModel<CallerIDViewModel>()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = AppColors.pageBackground)
            .padding(12.dp)
            .clickableNoIndication { },
    ) {
        // White card inset 12 dp from the page background, with 16 dp of inner padding around the
        // scrolling column.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = Color.White)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(456.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(id = R.string.callerid_caller_ID),
                    style = AppTypography.title.copy(
                        color = AppColors.titleText,
                    )
                )

                Spacer(modifier = Modifier.size(16.dp))

                CallerIDSettingSwitch()
                CommonDivider(
                    modifier = Modifier.padding(horizontal = 0.dp, vertical = 16.dp),
                    color = AppColors.divider,
                )

                CallerIDSettingPort()
                CommonDivider(
                    modifier = Modifier.padding(horizontal = 0.dp, vertical = 16.dp),
                    color = AppColors.divider,
                )
                Text(
                    text = stringResource(id = R.string.callerid_setting_tips3),
                    style = AppTypography.body.copy(
                        color = AppColors.primaryText,
                    )
                )
                Spacer(modifier = Modifier.size(8.dp))
                Text(
                    text = stringResource(id = R.string.callerid_setting_tips4),
                    style = AppTypography.caption.copy(
                        color = AppColors.secondaryText,
                    )
                )

                Spacer(modifier = Modifier.size(12.dp))

                Image(
                    painter = painterResource(id = R.drawable.ic_callerid_find),
                    contentDescription = null,
                )

                Spacer(modifier = Modifier.size(16.dp))
                // Save sends the port text exactly as the field left it: digits with no leading
                // zeros, or an empty string if the user cleared the field. The switch is not read
                // here, since it applies on its own through setupCallerID.
                ActionButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(id = R.string.common_save),
                    onClick = {
                        customerViewModel.setupCallerIDPort(customerViewModel.callerIdPort.value)
                    }
                )
            }
        }
    }

    // Placed outside the page Box, so the full-size overlay it may draw is not held inside the
    // page's 12 dp padding or its white card.
    CallerIDSettingExplainView()
}

/**
 * Shows the tip card only while showCallerIdDialog holds true, and emits nothing otherwise. The
 * card is placed at offsetX and offsetY, which are pixel values read from the shared view model.
 */
@Composable
fun CallerIDSettingExplainView() {
    val customerViewModel = viewModel<CallerIDViewModel>()
    val density = LocalDensity.current
    if (customerViewModel.showCallerIdDialog.value) {
        // The full-size box is both the frame the card is positioned in and the touch catcher that
        // closes it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // Any touch closes the explanation.
                    forEachGesture {
                        // forEachGesture runs this block again for each new gesture.
                        // awaitFirstDown suspends until the first pointer goes down, and the flag
                        // is cleared right then, without waiting for the release or for a tap to
                        // complete.
                        awaitPointerEventScope {
                            awaitFirstDown()
                            customerViewModel.showCallerIdDialog.value = false
                        }
                    }
                }) {
            // The offsets are converted from pixels to dp with the current density, so the card
            // lands on the same pixel spot on any screen. For example, an offsetX of 300 at
            // density 2.0 gives 150 dp.
            Box(
                modifier = Modifier.offset(
                    x = with(density) { customerViewModel.offsetX.toDp() },
                    y = with(density) { customerViewModel.offsetY.toDp() }
                )
            ) {
                CallerIDExplainView()
            }
        }
    }
}


/**
 * Shows the port label on the left and a 154 by 40 dp bordered input bound to callerIdPort on the
 * right. The field writes the view model's state directly on every accepted edit. Nothing is sent
 * until the page's Save button is pressed.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun CallerIDSettingPort() {
    val customerViewModel = viewModel<CallerIDViewModel>()

    // Both are used only by the Done action, to close the soft keyboard and drop focus from the
    // field.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusRequester = LocalFocusManager.current

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = stringResource(id = R.string.callerid_setting_tips2),
            style = AppTypography.body.copy(
                color = AppColors.primaryText,
            )
        )
        // The weighted spacer takes all the free width, so the label keeps its natural width and
        // the input is pushed to the row's right edge.
        Spacer(modifier = Modifier.weight(1f))

        Box(
            modifier = Modifier
                .width(154.dp)
                .height(40.dp)
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(4.dp)
                )
                .border(
                    width = 1.dp,
                    color = AppColors.divider,
                    shape = RoundedCornerShape(4.dp)
                )
                .padding(horizontal = 12.dp, vertical = 0.dp),
            contentAlignment = Alignment.Center
        ) {
            // The field is controlled: it shows callerIdPort. An edit that the filter below
            // rejects leaves the state unchanged, so the field keeps showing the previous text.
            BasicTextField(
                value = customerViewModel.callerIdPort.value,
                onValueChange = {
                    // Only digits are accepted; leading zeros are dropped.
                    if (it == "" || it.matches(Regex("^\\d+\$"))) {
                        // An empty edit clears the port to an empty string instead of being
                        // parsed, so the user can delete the whole value.
                        if (it.isEmpty()) {
                            customerViewModel.callerIdPort.value = ""
                        } else {
                            // Digit strings are parsed and written back as the number's text, so
                            // "0080" becomes "80" and "000" becomes "0". Input of 30 or more
                            // digits is ignored, and so is anything that does not fit in an Int.
                            // For example, toIntOrNull returns null for "2147483648", so that
                            // keystroke is dropped and the old text stays.
                            if (it.length < 30) {
                                it.toIntOrNull()?.let { port ->
                                    customerViewModel.callerIdPort.value = port.toString()
                                }
                            }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                textStyle = AppTypography.body.copy(
                    color = AppColors.primaryText,
                ),
                cursorBrush = SolidColor(AppColors.cursor),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    autoCorrect = true,
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                singleLine = true,
                keyboardActions = KeyboardActions(onDone = {
                    keyboardController?.hide()
                    focusRequester.clearFocus()
                }),
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.TopStart) {
                        // The hint is drawn under the inner text field at top-start, only while
                        // the port text is empty, so it disappears with the first accepted digit.
                        if (customerViewModel.callerIdPort.value.isEmpty()) {
                            Text(
                                text = stringResource(id = R.string.customer_input),
                                style = AppTypography.body.copy(
                                    color = AppColors.hintText,
                                )
                            )
                        }
                        innerTextField()
                    }
                }
            )
        }
    }
}

/**
 * Lays out the switch row. A weighted column with the caller ID label and a caption fills the free
 * width and pushes the switch to the right end. The switch is bound to callerIdEnabled.
 */
@Composable
fun CallerIDSettingSwitch() {
    val customerViewModel = viewModel<CallerIDViewModel>()
    val density = LocalDensity.current
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = stringResource(id = R.string.callerid_caller_ID),
                    style = AppTypography.body.copy(
                        color = AppColors.primaryText,
                    )
                )
            }
            Text(
                text = stringResource(id = R.string.callerid_setting_tips1),
                style = AppTypography.caption.copy(
                    color = AppColors.secondaryText,
                )
            )
        }

        // Each toggle passes the new checked value to setupCallerID right away. This row does not
        // write callerIdEnabled itself.
        switchButton(
            customerViewModel.callerIdEnabled,
            onCheckedChange = { isCheck ->
                customerViewModel.setupCallerID(isCheck)
            }
        )
    }

}
