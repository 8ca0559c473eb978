/*
 * Builds the Compose screen for adding or editing a payment terminal. Every composable here gets
 * its state from AddPaymentTerminalViewModel through viewModel(), which returns the same instance
 * for the same ViewModelStoreOwner, so the top bar, form, pickers and IP fields all read and write
 * one shared set of MutableState values. The page stacks a top bar over a content row. The content
 * shows either a device picker (isDeJaVooMode) or a form for name, brand, connection type, IP and
 * port. Edits go straight into the ViewModel states. Save and delete call the ViewModel with the
 * host Activity. The IP is typed in four segment fields, and each change is joined by
 * formatIpAddress into ip.
 */
package app.payment.terminal

import android.app.Activity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.ext.clickableWithClearFocus
import com.fensaren.data.checkout.model.getSelectDeviceName
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.data.shop.model.getTerminalBrandInfoList
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.calrilio.main.view_model.AddPaymentTerminalViewModel
import kotlinx.coroutines.launch
import printer.dialog2.DeleteConfirmDialog
import tablet.hoxxes.ps.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.AppTextField
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton


@Composable
fun AddPaymentTerminalPage() {
    // The nested composables request the same ViewModel class from the same owner, so they share
    // this instance and see every state change the page makes.
    val pageVM = viewModel<AddPaymentTerminalViewModel>()

    // Requires an Activity host, because the cast throws ClassCastException for any other context.
    // deleteOnClick receives this activity.
    val context = LocalContext.current as Activity
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.background),
        contentAlignment = Alignment.TopStart
    ) {
        //main content
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.background),
        ) {
            //top title
            showTopBar()

            //content
            showContentView()

        }

        // The dialog takes loading as its visibility state, so whichever part of the page sets
        // loading true decides when the confirmation appears; here the trailing lambda passes the
        // page's Activity on to the ViewModel.
        DeleteConfirmDialog(
            isShowDialog = pageVM.loading,
            tips = stringResource(R.string.payment_terminal_delete_terminal_tips)
        ) {
            pageVM.deleteOnClick(activity = context)
        }

    }
}


@Composable
private fun showTopBar() {
    // The same Activity cast as on the page, needed here both to finish the screen from the back
    // arrow and to hand the Activity to saveDevice.
    val context = LocalContext.current as Activity
    val pageVM = viewModel<AddPaymentTerminalViewModel>()
    Row(
        modifier = Modifier
            .height(52.dp)
            .background(Color.White),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        Image(
            painter = painterResource(id = R.drawable.ic_common_arrow_back),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 16.dp, end = 8.dp)
                .size(18.dp)
                .clickableNoIndication {
                    //finish
                    context.finish()
                }

        )

        // isNewConfig is read through .value during composition, so the title and the presence of
        // the delete button recompose when it changes; a new configuration gets only the add title
        // and the save button.
        if (pageVM.isNewConfig.value) {
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(id = R.string.payment_terminal_add),
                color = AppColors2.textPrimary,
                style = AppTypography.topBarTitleStyle
            )
        } else {
            // Edit mode: the title switches to the edit text and a delete button is placed before
            // the save button.
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(id = R.string.payment_terminal_settings_edit),
                color = AppColors2.textPrimary,
                style = AppTypography.topBarTitleStyle
            )

            // Opens the delete confirmation. loading is the state handed to
            // DeleteConfirmDialog on the page, and its confirm action runs deleteOnClick.
            SecondaryActionButton(
                modifier = Modifier
                    .padding(end = 12.dp)
                    .width(132.dp),
                text = stringResource(id = R.string.common_delete),
                size = ButtonSize.Medium,
                onClick = {
                    //delete
                    pageVM.loading.value = true
                }
            )
        }


        // Save is shown in both modes and hands the current Activity to saveDevice; the field
        // values it uses are the ViewModel states filled in by the form below.
        PrimaryActionButton(
            Modifier
                .padding(end = 16.dp)
                .width(132.dp),
            text = stringResource(id = R.string.common_save),
            size = ButtonSize.Medium, onClick = {
                //save
                pageVM.saveDevice(activity = context)
            }
        )

    }
}

@Composable
private fun showContentView() {
    val pageVM = viewModel<AddPaymentTerminalViewModel>()
    // Tapping empty space in the row goes through clickableWithClearFocus. The form Box has weight
    // 1 and the Spacer weight 2, so the form gets one third of the width left after the 4dp side
    // padding, e.g. 1200dp wide gives (1200 - 8) / 3, about 397dp.
    Row(
        modifier = Modifier
            .padding(horizontal = 4.dp, vertical = 8.dp)
            .fillMaxSize()
            .clickableWithClearFocus(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .padding(horizontal = 4.dp)
                .weight(1f)
                .fillMaxHeight()
        )
        {
            // The mode flag picks between choosing one of the listed payDevices and entering name,
            // brand and address by hand; the other branch's fields are not composed at all.
            if (pageVM.isDeJaVooMode.value) {
                showDeJaVooBasicInfoView()
            } else {
                showBasicInfoView()
            }
        }

        Spacer(modifier = Modifier.weight(2f))//placeholder
    }
}

@Composable
private fun showBasicInfoView() {
    val pageVM = viewModel<AddPaymentTerminalViewModel>()
    // Fields appear in order: name, brand, connection type, IP address, port. The port field
    // accepts only empty text or all digits, up to 10 characters, so typing "80a" is ignored and
    // the field keeps "80", while clearing it to "" is allowed.
    Column(
        modifier = Modifier
            .background(Color.White)
            .padding(horizontal = 12.dp)
            .padding(top = 24.dp, bottom = 16.dp)
    ) {
        Text(
            modifier = Modifier.padding(bottom = 8.dp),
            text = stringResource(id = R.string.payment_terminal_basic_info),
            style = AppTypography.titleStyle.copy(color = AppColors2.textPrimary)
        )

        // The name is capped at 30 characters because InfoTextField drops any edit whose length
        // exceeds maxLength.
        InfoTextField(
            label = stringResource(id = R.string.payment_terminal_name),
            value = pageVM.deviceName.value,
            maxLength = 30,
            onValueChange = {
                pageVM.deviceName.value = it
            }
        )
        //terminal brand
        if (pageVM.brandList.size > 1)
            // A dropdown appears only when there is more than one brand; with one brand (or none)
            // a read-only field shows brand.value.brandName instead, so the brand can't be changed
            // there.
            showTerminalBannerSpinner()
        else
            InfoTextField(
                label = stringResource(R.string.payment_terminal_manufacturer),
                value = pageVM.brand.value.brandName,
                isFocusable = false
            )

        //connect type
        InfoTextField(
            label = stringResource(R.string.printer_connect_method),
            value = pageVM.connectType.value,
            isFocusable = false
        )

        //address
        Column(modifier = Modifier.fillMaxWidth()) {
            // The address label sits above the four-segment IP row and is not part of
            // InfoTextField, so it gets none of that field's focus or length styling.
            Text(
                modifier = Modifier.padding(top = 8.dp),
                text = stringResource(id = R.string.payment_terminal_address),
                style = AppTypography.labelStyle.copy(color = AppColors2.textPrimary)
            )

            // The callback receives the dotted address rebuilt from all four segments on every
            // segment change, and that joined string is what ends up in ip.
            showIpInputView {
                //ip changed
                pageVM.ip.value = it.trim()
            }
        }
        //port
        InfoTextField(
            label = stringResource(id = R.string.payment_terminal_port),
            value = pageVM.port.value,
            maxLength = 10,
            keyboardType = KeyboardType.Number,
            onValueChange = {
                //port changed
                if (it == "" || it.matches("^\\d+$".toRegex()))
                    pageVM.port.value = it

            }
        )
    }
}

@Composable
private fun showDeJaVooBasicInfoView() {
    // In this mode the card holds only the title and the device picker; name, brand, IP and port
    // are not shown here.
    Column(
        modifier = Modifier
            .background(Color.White)
            .padding(horizontal = 12.dp)
            .padding(top = 24.dp, bottom = 24.dp)
    ) {
        Text(
            modifier = Modifier.padding(bottom = 8.dp),
            text = stringResource(id = R.string.payment_terminal_basic_info),
            style = AppTypography.titleStyle.copy(color = AppColors2.textPrimary)
        )
        showDeJaVooSpinner()
    }
}


@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun showTerminalBannerSpinner() {
    // expanded is remembered per composition of this picker, so the menu's open state survives
    // recomposition but is not kept in the ViewModel.
    val pageVM = viewModel<AddPaymentTerminalViewModel>()
    val expanded = remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            modifier = Modifier.padding(top = 8.dp),
            text = stringResource(id = R.string.payment_terminal_manufacturer),
            style = AppTypography.labelStyle.copy(color = AppColors2.textPrimary)
        )

        // onExpandedChange ignores the value it is given and flips the current state, so each tap
        // on the anchor toggles the menu open or closed.
        ExposedDropdownMenuBox(
            expanded = expanded.value,
            onExpandedChange = {
                //on expanded changed
                expanded.value = !expanded.value
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Box(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .fillMaxWidth()
                    .height(40.dp)
                    .border(1.dp, AppColors2.borderDefault, AppShapes.small)
                    .background(AppColors2.fieldBackground)
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                //brand name
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = pageVM.brand.value.brandName
                    )
                    // The arrow icon turns 180 degrees while the menu is open and back to 0 when
                    // it closes.
                    Image(
                        painter = painterResource(id = R.drawable.ic_arrow_down_grey),
                        contentDescription = null,
                        modifier = Modifier.rotate(
                            degrees = if (expanded.value) 180f else 0f
                        )
                    )
                }
            }

            // The menu lists every entry of brandList; closing it by tapping outside only resets
            // expanded and leaves brand unchanged.
            ExposedDropdownMenu(
                expanded = expanded.value,
                onDismissRequest = {
                    //dismiss
                    expanded.value = false
                },
                modifier = Modifier
                    .fillMaxWidth()

            ) {
                // Selecting stores the brand and closes the menu. selectBrand (which also puts in
                // the brand's default port) runs only after the new brand is in place.
                pageVM.brandList.forEach {
                    // selectBrand gets the brand's position in getTerminalBrandInfoList(), not in
                    // brandList, so when brandList is a subset the two differ: if brandList holds
                    // the first and third entries of the full list, choosing the second menu item
                    // passes 2. A brand missing from the full list would pass -1, as indexOf
                    // returns that when nothing matches.
                    DropdownMenuItem(
                        onClick = {
                            pageVM.brand.value = it
                            expanded.value = false
                            //select payment mode based on brand
                            pageVM.selectBrand(getTerminalBrandInfoList().indexOf(it))
                        },
                        modifier = Modifier.height(40.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = it.brandName,
                                style = AppTypography.bodyStyle.copy(color = AppColors2.textPrimary)
                            )
                            //selected -- check png
                            if (it == pageVM.brand.value) {
                                // The brands are enum entries, so the selected one is matched by
                                // identity.
                                Image(
                                    painter = painterResource(id = R.drawable.ic_dialog_item_selected),
                                    contentDescription = null
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun showDeJaVooSpinner() {
    val pageVM = viewModel<AddPaymentTerminalViewModel>()
    // A separate remembered open state from the brand picker, since the two pickers are never
    // shown together.
    val expanded = remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            modifier = Modifier.padding(top = 8.dp),
            text = stringResource(id = R.string.print_tips_terminal),
            style = AppTypography.labelStyle.copy(color = AppColors2.textPrimary)
        )

        // The anchor is fixed at 400dp wide and the menu below at 388dp, not sized to the card
        // like the brand picker.
        ExposedDropdownMenuBox(
            expanded = expanded.value,
            onExpandedChange = {
                //on expanded changed
                expanded.value = !expanded.value
            },
            modifier = Modifier.width(400.dp)
        ) {
            Box(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .fillMaxWidth()
                    .height(40.dp)
                    .border(1.dp, AppColors2.borderDefault, AppShapes.small)
                    .background(AppColors2.fieldBackground)
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                //device name
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // The field shows empty text until a device with a non-empty device_id is
                    // selected; a null selectedDevice gives a null device_id, which isNullOrEmpty
                    // treats as empty, and only then is getSelectDeviceName used for the label.
                    Text(
                        text = if (pageVM.selectedDevice.value?.device_id.isNullOrEmpty()) {
                            ""
                        } else {
                            pageVM.selectedDevice.value?.getSelectDeviceName() ?: ""
                        }
                    )
                    Image(
                        painter = painterResource(id = R.drawable.ic_arrow_down_grey),
                        contentDescription = null,
                        modifier = Modifier.rotate(
                            degrees = if (expanded.value) 180f else 0f
                        )
                    )
                }
            }

            // Dismissing only closes the menu; selectedDevice keeps whatever was chosen before.
            ExposedDropdownMenu(
                expanded = expanded.value,
                onDismissRequest = {
                    //dismiss
                    expanded.value = false
                },
                modifier = Modifier
                    .width(388.dp)

            ) {
                // index counts every device, in use or not, so the selection takes positions in
                // the full payDevices, not in the selectable subset.
                pageVM.payDevices.forEachIndexed { index, device ->
                    if (device.inUse) {
                        // Devices already in use are listed greyed with the configured label, and
                        // their onClick does nothing, so they can be seen but not chosen.
                        DropdownMenuItem(
                            onClick = {},
                            modifier = Modifier.height(40.dp)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = device.getSelectDeviceName(),
                                    color = AppColors2.textDisabled
                                )
                                Text(
                                    text = stringResource(id = R.string.payment_terminal_configured),
                                    style = AppTypography.bodyStyle.copy(color = AppColors2.textPrimary)
                                )
                            }
                        }

                    } else {
                        // Choosing a free device stores it in selectedDevice and closes the menu;
                        // unlike the brand picker, no ViewModel method is called on selection.
                        DropdownMenuItem(
                            onClick = {
                                pageVM.selectedDevice.value = pageVM.payDevices[index]
                                expanded.value = false
                            },
                            modifier = Modifier.height(40.dp)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The check mark is matched by device_id, not by object identity,
                                // so a selected device that is a separate object with the same id
                                // is still marked.
                                Text(
                                    text = device.getSelectDeviceName(),
                                    style = AppTypography.bodyStyle.copy(color = AppColors2.textPrimary)
                                )
                                //selected -- check png
                                if (device.device_id == pageVM.selectedDevice.value?.device_id) {
                                    Image(
                                        painter = painterResource(id = R.drawable.ic_dialog_item_selected),
                                        contentDescription = null
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A labelled single-line field with a bordered box. It shows value and passes edits to
 * onValueChange only while isFocusable and only when they stay within maxLength. With isFocusable
 * false it is a read-only display: disabled, not focusable, with no clear icon, and edits never
 * reach the callback.
 */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalFoundationApi::class)
@Composable
fun InfoTextField(
    label: String,
    value: String,
    maxLength: Int = 30,
    isFocusable: Boolean = true,
    keyboardType: KeyboardType? = null,
    onValueChange: ((String) -> Unit)? = null,
) {
    // Despite its name, this holds whether the field currently has focus: onFocusChanged sets it
    // to isFocused, and it drives the accent border and white background.
    val textChanged = remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            modifier = Modifier.padding(top = 8.dp),
            text = label,
            style = AppTypography.labelStyle.copy(color = AppColors2.textPrimary)
        )
        // Border colour has a fixed priority. At or past maxLength it is always the warning
        // colour, even while focused; otherwise focus gives accent and no focus gives the default.
        // With maxLength 30, a 30-character name shows the warning border even though that length
        // was accepted.
        val availableModifier = Modifier
            .padding(top = 4.dp)
            .fillMaxWidth()
            .height(40.dp)
            .border(
                1.dp,
                if (value.length >= maxLength) {
                    AppColors2.borderWarning
                } else {
                    if (textChanged.value) AppColors2.accent else AppColors2.borderDefault
                },
                AppShapes.small
            )
            .background(if (textChanged.value) Color.White else AppColors2.fieldBackground)
        // The inner horizontal padding is added after the border and background, so the 12dp inset
        // sits inside the drawn box.
        Row(
            modifier = availableModifier.then(Modifier.padding(horizontal = 12.dp)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val keyboardController = LocalSoftwareKeyboardController.current
            val focusManager = LocalFocusManager.current
            //bring the field into view when it gets focus
            val scope = rememberCoroutineScope()
            // Remembered so the same requester stays attached to the text field across
            // recompositions; a new one each time would detach it from the modifier.
            val bringIntoViewRequester = remember { BringIntoViewRequester() }
            // An edit longer than maxLength is dropped whole, not truncated: pasting 35 characters
            // into a 30-limit field leaves the previous value. With no onValueChange the edit is
            // simply discarded, so the shown value only changes when the caller updates it.
            AppTextField(
                value = value,
                onValueChange = {
                    if (isFocusable && it.length <= maxLength) {
                        onValueChange?.invoke(it)
                    }
                },
                modifier = Modifier
                    .weight(1f)
                    .bringIntoViewRequester(bringIntoViewRequester)
                    .focusable(isFocusable)
                    .then(
                        if (isFocusable) {
                            // Focus tracking and scrolling are attached only to editable fields,
                            // so a read-only field's textChanged stays false and keeps the default
                            // border and grey background.
                            Modifier
                                .onFocusChanged { textChanged.value = it.isFocused }
                                .onFocusEvent {
                                    if (it.isFocused) {
                                        // bringIntoView suspends, so it runs in the composition's
                                        // remembered scope, which is cancelled if this field
                                        // leaves composition before scrolling ends.
                                        scope.launch {
                                            bringIntoViewRequester.bringIntoView()
                                        }
                                    }
                                }
                        } else {
                            // An empty Modifier adds nothing, leaving read-only fields without
                            // focus handlers.
                            Modifier
                        }
                    ),
                placeholder = "",
                textStyle = AppTypography.inputStyle.copy(color = AppColors2.textInput),
                enabled = isFocusable,
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = keyboardType ?: KeyboardType.Text,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        //hide soft keyboard
                        keyboardController?.hide()
                        focusManager.clearFocus()
                    }
                ),
                cursorBrush = SolidColor(AppColors2.accent)
            )

            // The clear icon appears only on editable, non-empty fields and sends "" straight to
            // onValueChange, skipping the length check; the port callback accepts "" explicitly,
            // and the name callback stores anything.
            if (isFocusable && value.isNotEmpty()) {
                Image(
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .size(16.dp)
                        .clickableNoIndication {
                            //clear
                            onValueChange?.invoke("")
                        },
                    painter = painterResource(id = R.drawable.ic_clear),
                    contentDescription = null
                )
            }

        }

    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun showIpInputView(onIpChanged: (String) -> Unit) {
    // Each segment's text is held in ipPart1 to ipPart4 in the ViewModel, so the four fields keep
    // their values across recomposition and the joined address can be rebuilt from all of them at
    // once.
    val pageVM = viewModel<AddPaymentTerminalViewModel>()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // One requester per segment, taken apart by List's component1 to component4. The second to
    // fourth are passed on as the next-focus target of the field before them, and also used by
    // each field's Next key.
    val (firstFocus, secondFocus, thirdFocus, fourthFocus) = List(4) { FocusRequester() }
    //keeps the digits of one segment, at most 3
    val ipSegmentFilter: (String) -> String = { it.filter { ch -> ch.isDigit() }.take(3) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, AppColors2.borderDefault, AppShapes.small)
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Typed text is not stored as entered: it goes through ipSegmentFilter and
        // onIpSegmentChanged, which keep up to three digits and may move focus to the second
        // segment.
        AppTextField(
            value = pageVM.ipPart1.value,
            onValueChange = {
                onIpSegmentChanged(ipSegmentFilter, onIpChanged, pageVM, pageVM.ipPart1, secondFocus, it)
            },
            modifier = Modifier
                .width(32.dp)
                .background(Color.White)
                .focusRequester(firstFocus),
            placeholder = "",
            textStyle = AppTypography.inputStyle.copy(color = AppColors2.ipInputText),
            singleLine = true,
            placeholderStyle = AppTypography.hintStyle.copy(color = AppColors2.textPrimary),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = { secondFocus.requestFocus() }
            ),
            trailingIcon = {}
        )
        // The dots between segments are plain Text aligned to the bottom of the row; they are not
        // part of any segment's value.
        Text(
            text = ".",
            modifier = Modifier
                .align(Alignment.Bottom)
                .padding(end = 12.dp)
        )

        // Same handling as the first segment, with the third field as the focus target once this
        // one is complete.
        AppTextField(
            value = pageVM.ipPart2.value,
            onValueChange = {
                onIpSegmentChanged(ipSegmentFilter, onIpChanged, pageVM, pageVM.ipPart2, thirdFocus, it)
            },
            modifier = Modifier
                .width(32.dp)
                .background(Color.White)
                .focusRequester(secondFocus),
            placeholder = "",
            textStyle = AppTypography.inputStyle.copy(color = AppColors2.ipInputText),
            placeholderStyle = AppTypography.hintStyle.copy(color = AppColors2.textPrimary),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = { thirdFocus.requestFocus() }
            ),
            trailingIcon = {}
        )
        Text(
            text = ".",
            modifier = Modifier
                .align(Alignment.Bottom)
                .padding(end = 12.dp)
        )

        // Same handling again, passing focus on to the fourth field.
        AppTextField(
            value = pageVM.ipPart3.value,
            onValueChange = {
                onIpSegmentChanged(ipSegmentFilter, onIpChanged, pageVM, pageVM.ipPart3, fourthFocus, it)
            },
            modifier = Modifier
                .width(32.dp)
                .background(Color.White)
                .focusRequester(thirdFocus),
            placeholder = "",
            textStyle = AppTypography.inputStyle.copy(color = AppColors2.ipInputText),
            placeholderStyle = AppTypography.hintStyle.copy(color = AppColors2.textPrimary),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = { fourthFocus.requestFocus() }
            ),
            trailingIcon = {}
        )
        Text(
            text = ".",
            modifier = Modifier
                .align(Alignment.Bottom)
                .padding(end = 12.dp)
        )

        // The last segment passes null as nextFocus, so filling it or typing a dot keeps focus
        // here; Done clears focus and hides the keyboard instead.
        AppTextField(
            value = pageVM.ipPart4.value,
            onValueChange = {
                onIpSegmentChanged(ipSegmentFilter, onIpChanged, pageVM, pageVM.ipPart4, null, it)
            },
            modifier = Modifier
                .width(32.dp)
                .background(Color.White)
                .focusRequester(fourthFocus),
            placeholder = "",
            textStyle = AppTypography.inputStyle.copy(color = AppColors2.ipInputText),
            placeholderStyle = AppTypography.hintStyle.copy(color = AppColors2.textPrimary),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                }
            ),
            trailingIcon = {}
        )
    }
}

//stores one filtered ip segment, moves to the next field when it is complete and reports the whole address
private fun onIpSegmentChanged(
    filter: (String) -> String,
    onIpChanged: (String) -> Unit,
    pageVM: AddPaymentTerminalViewModel,
    segment: MutableState<String>,
    nextFocus: FocusRequester?,
    input: String
) {
    // A typed dot is checked before filtering, because the digit filter removes it. This way "19."
    // is stored as "19" and still moves focus to the next segment.
    val hasDot = input.contains('.')
    val filtered = filter(input)
    // Focus moves on after a dot or once three digits are present. Typing "1921" filters to "192",
    // which is full, so the next field gets focus and the extra digit is lost.
    if ((hasDot || filtered.length == 3) && nextFocus != null) {
        nextFocus.requestFocus()
    }
    // The segment state is set before the address is rebuilt below, so the joined string already
    // contains this segment's new value.
    segment.value = filtered
    // The full address is rebuilt from the current ViewModel segments on every change, not just
    // when all four are filled, so a partial entry such as "192.168" is reported too.
    onIpChanged(
        formatIpAddress(
            pageVM.ipPart1.value,
            pageVM.ipPart2.value,
            pageVM.ipPart3.value,
            pageVM.ipPart4.value
        )
    )
}

//joins the non-blank segments as numbers with dots
fun formatIpAddress(part1: String, part2: String, part3: String, part4: String): String {
    // Blank segments are skipped rather than filled with zero, and each kept segment goes through
    // toInt, which drops leading zeros. For example, ("192", "010", "", "5") gives "192.168"-style
    // output of "192.10.5". Segments must be blank or digits only, because anything else makes
    // toInt throw NumberFormatException; the segment filter above keeps input to at most three
    // digits.
    return listOf(part1, part2, part3, part4)
        .mapNotNull { if (!it.isBlank()) it.toInt().toString() else null }
        .joinToString(".")
        .trimEnd('.')
}
