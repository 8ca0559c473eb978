/*
 * Draws an add or edit address dialog: a dimmed full-screen backdrop holds a fixed-width card with
 * a map web page on the left and a scrolling contact and address form on the right. Messages from
 * the page are logged and passed, with their callback, to the activity's handleJsCall, and the
 * page's zoom reports update a local scale value. Editable fields read their text from the view
 * model and send each change back through its setters, while the five location fields only display
 * viewModel.addressInfo values. Confirm calls viewModel.confirm(activity), the close icon calls
 * onFinish, and DeleteAddressDialog's callback calls viewModel.delete(activity). The file-level
 * opt-in covers the experimental BringIntoViewRequester API that every input receives.
 */
@file:OptIn(ExperimentalFoundationApi::class)

package app.address.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.fensaren.module_crm.R as CRMR
import com.fensaren.module_crm.address.AddNewAddressActivity
import com.fensaren.module_crm.address.AddNewAddressViewModel
import com.fensaren.module_webview.ui.CommonWebView

import ui.common.CommonDivider
import ui.common.CommonInputItemView
import ui.PrimaryButton
import ui.SecondaryButton
import ui.common.CommonVerticalDivider

import app.ext.clickableNoIndication

import ui.AppLogger

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * Builds the whole overlay. Nothing here dismisses it on a backdrop tap, because both click
 * handlers are empty lambdas, so only the close icon's onFinish closes it.
 */
@Composable
fun AddNewAddressContentView(activity: AddNewAddressActivity, viewModel: AddNewAddressViewModel, onFinish: () -> Unit) {
    // Remembered so the same requester survives recomposition. This one instance is handed to all
    // nine form inputs.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    // Holds the last zoom factor the map page reported. If a report lacks the "scale" key, the
    // value falls back to 1f.
    var scale by remember { mutableStateOf(1f) }
    /* 整体 */

    Box(Modifier.fillMaxSize().background(AppColors.maskBackground)
        .clickableNoIndication {}, contentAlignment = Alignment.Center) {

        // Fixed 656dp card whose height may range from 432dp to 514dp. The left map column takes
        // 408dp of that width.
        Box(modifier = Modifier.width(656.dp)
            .heightIn(432.dp, 514.dp)
            .background(Color.White, AppShapes.dialog)
            .clickableNoIndication {}) {

            Column(modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                horizontalAlignment = Alignment.CenterHorizontally) {
                // The 70dp end padding equals the close icon's footprint (24dp padding on each
                // side plus the 22dp icon), so the title row stays clear of the icon drawn at the
                // top end.
                Row(Modifier.padding(start = 24.dp).padding(end = 70.dp).height(72.dp).fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {

                    Text(text = stringResource(CRMR.string.address_add_new_address), modifier = Modifier,
                        textAlign = TextAlign.Start, style = AppTypography.title.copy(color = AppColors.textPrimary))
                    Spacer(modifier = Modifier.weight(1f))
                }
                CommonDivider(color = AppColors.divider)

                // Takes whatever height the 72dp header and 88dp footer leave. At the 514dp cap
                // that is about 354dp, before the divider thickness is subtracted, shared by the
                // map and the form.
                Box(Modifier.weight(1f)) {
                    Row(Modifier.fillMaxSize()) {
                        Column(Modifier.width(408.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                            // The map page URL comes from viewModel.buildMapUrl() on each
                            // composition. Each JS message is logged and then forwarded unchanged
                            // with its callback, so any reply to the page is produced by the
                            // activity.
                            CommonWebView(modifier = Modifier.fillMaxSize(),
                                activity = activity, url = viewModel.buildMapUrl(), onJsMessage = { data, callback ->
                                    AppLogger.d("onReceivedJsEvent === %s", data.toString())
                                    activity.handleJsCall(data, callback)

                                }, onScale = {
                                    scale = it["scale"] ?: 1f
                                })
                        }

                        CommonVerticalDivider(color = AppColors.divider)
                        Column(Modifier.weight(1f)) {
                            // Padding comes before verticalScroll, so the 24dp top and bottom
                            // insets stay fixed while the fields scroll. Scrolling is needed
                            // because nine fields of 8dp spacer plus 32dp box, with eight 16dp
                            // gaps, already come to 488dp before the titles are counted.
                            Column(Modifier.fillMaxSize().padding(top = 24.dp).padding(end = 12.dp).padding(bottom = 24.dp)
                                .verticalScroll(rememberScrollState()).wrapContentHeight(),
                                horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
                                // Name, phone and unit are required and editable. Landmark is
                                // editable but optional. The five AddItemShowView rows below are
                                // display-only.
                                AddNameView(viewModel, bringIntoViewRequester)
                                AddPhoneView(viewModel, bringIntoViewRequester)
                                AddAddressUnitView(viewModel, bringIntoViewRequester)
                                AddAddressLandmarkBuildingNameView(viewModel, bringIntoViewRequester)
                                // A null part of addressInfo shows as an empty string, so the
                                // shared "customer_input" placeholder appears in its place.
                                AddItemShowView(stringResource(CRMR.string.address_street_name), viewModel.addressInfo.streetName ?: "", stringResource(CRMR.string.customer_input), bringIntoViewRequester)
                                AddItemShowView(stringResource(CRMR.string.address_city), viewModel.addressInfo.city ?: "", stringResource(CRMR.string.customer_input), bringIntoViewRequester)
                                AddItemShowView(stringResource(CRMR.string.address_state), viewModel.addressInfo.state ?: "", stringResource(CRMR.string.customer_input), bringIntoViewRequester)
                                AddItemShowView(stringResource(CRMR.string.address_country), viewModel.addressInfo.country ?: "", stringResource(CRMR.string.customer_input), bringIntoViewRequester)
                                AddItemShowView(stringResource(CRMR.string.address_post_code), viewModel.addressInfo.postcode ?: "", stringResource(CRMR.string.customer_input), bringIntoViewRequester)
                            }
                        }
                    }
                }

                CommonDivider(color = AppColors.divider)
                Row(Modifier.padding(start = 24.dp).padding(end = 24.dp).height(88.dp).fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The weighted spacer pushes the buttons to the end of the footer, and the
                    // buttons are spaced 12dp apart.
                    Spacer(modifier = Modifier.weight(1f))
                    // The delete button appears only when addressId is non-empty. With an empty
                    // id, only Confirm is shown.
                    if (viewModel.addressId.isNotEmpty()) {
                        // Tapping delete only sets loading to true. The deletion itself runs
                        // through the DeleteAddressDialog callback at the end of this function.
                        SecondaryButton(modifier = Modifier.width(140.dp).height(40.dp), text = stringResource(CRMR.string.common_delete)) {
                            /* 删除 */
                            viewModel.setLoading(true)
                        }
                    }
                    PrimaryButton(modifier = Modifier.width(140.dp).height(40.dp), text = stringResource(CRMR.string.common_confirm)) {
                        /* 提交地址 */
                        viewModel.confirm(activity)
                    }
                }
            }

            // Drawn after the Column, so it sits above the content at the top end. Because the
            // clickable modifier comes before the padding, the tap target is 70dp square while the
            // icon is 22dp.
            Image(painter = painterResource(CRMR.drawable.icon_common_dialog_close),
                contentDescription = null,
                modifier = Modifier.clickableNoIndication { onFinish() }.padding(24.dp).size(22.dp).align(Alignment.TopEnd))
        }

    }

    // This dialog is composed beside the overlay each time and gets no visibility argument from
    // this view. Its callback is the only call to viewModel.delete(activity) here.
    DeleteAddressDialog { viewModel.delete(activity) }
}

/**
 * Reserves a 12dp slot before every title: it holds a red "*" when the field is required and an
 * empty spacer otherwise, so required and optional titles line up.
 */
@Composable
private fun AddItemTitleView(text: String, required: Boolean = false) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (required) {
            Text(text = "*", modifier = Modifier.size(12.dp), textAlign = TextAlign.Center,
                style = AppTypography.body.copy(color = AppColors.requiredMark))
        } else {
            Spacer(modifier = Modifier.size(12.dp))
        }

        Text(text = text, style = AppTypography.body.copy(color = AppColors.textPrimary))
        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * Contact name input, limited to 30 characters. The clear action writes an empty string through
 * setContactName, the same setter that typing uses.
 */
@Composable
private fun AddNameView(viewModel: AddNewAddressViewModel, bringIntoViewRequester: BringIntoViewRequester) {
    Column(Modifier.width(212.dp)) {
        AddItemTitleView(text = stringResource(CRMR.string.customer_new_name), required = true)
        Spacer(Modifier.size(8.dp))
        // The 12dp start padding matches the title's mark slot, so each input box starts under the
        // title text rather than under the asterisk.
        Box(modifier = Modifier.padding(start = 12.dp).fillMaxWidth().height(32.dp)
            .background(AppColors.inputBackground)) {
            CommonInputItemView(value = viewModel.contactName, placeholder = stringResource(CRMR.string.customer_input),
                onValueChange = { viewModel.setContactName(it) }, maxLen = 30,
                bringIntoViewRequester = bringIntoViewRequester, onClearTextClick = { viewModel.setContactName("") })
        }
    }
}

/**
 * Phone input using the phone keyboard, limited to 20 characters. Both typing and clearing go
 * through setContactNumber.
 */
@Composable
private fun AddPhoneView(viewModel: AddNewAddressViewModel, bringIntoViewRequester: BringIntoViewRequester) {
    Column(Modifier.width(212.dp)) {
        AddItemTitleView(text = stringResource(CRMR.string.customer_new_phone), required = true)
        Spacer(Modifier.size(8.dp))
        Box(modifier = Modifier.padding(start = 12.dp).fillMaxWidth().height(32.dp)
            .background(AppColors.inputBackground)) {
            CommonInputItemView(keyboardType = KeyboardType.Phone, value = viewModel.contactNumber,
                placeholder = stringResource(CRMR.string.customer_input),
                onValueChange = { viewModel.setContactNumber(it) }, maxLen = 20,
                bringIntoViewRequester = bringIntoViewRequester, onClearTextClick = { viewModel.setContactNumber("") })

        }
    }
}

/**
 * Unit input bound to viewModel.detail, limited to 30 characters and marked required.
 */
@Composable
private fun AddAddressUnitView(viewModel: AddNewAddressViewModel, bringIntoViewRequester: BringIntoViewRequester) {
    Column(Modifier.width(212.dp)) {
        AddItemTitleView(text = stringResource(CRMR.string.address_unit), required = true)
        Spacer(Modifier.size(8.dp))
        Box(modifier = Modifier.padding(start = 12.dp).fillMaxWidth().height(32.dp)
            .background(AppColors.inputBackground)) {
            CommonInputItemView(value = viewModel.detail, placeholder = stringResource(CRMR.string.customer_input),
                onValueChange = { viewModel.setDetail(it) }, maxLen = 30,
                bringIntoViewRequester = bringIntoViewRequester, onClearTextClick = { viewModel.setDetail("") })
        }
    }
}

/**
 * Landmark or building name input bound to viewModel.site, limited to 30 characters. It passes no
 * required flag, so its title shows the blank 12dp slot.
 */
@Composable
private fun AddAddressLandmarkBuildingNameView(viewModel: AddNewAddressViewModel, bringIntoViewRequester: BringIntoViewRequester) {
    Column(Modifier.width(212.dp)) {
        AddItemTitleView(text = stringResource(CRMR.string.address_landmark_building_name))
        Spacer(Modifier.size(8.dp))
        Box(modifier = Modifier.padding(start = 12.dp).fillMaxWidth().height(32.dp)
            .background(AppColors.inputBackground)) {
            CommonInputItemView(value = viewModel.site, placeholder = stringResource(id = CRMR.string.customer_input),
                onValueChange = { viewModel.setSite(it) }, maxLen = 30,
                bringIntoViewRequester = bringIntoViewRequester, onClearTextClick = { viewModel.setSite("") })
        }
    }
}

/**
 * Shows a value that the user cannot edit. The input is disabled and its onValueChange ignores
 * changes, so the text only changes when the caller passes a new value.
 */
@Composable
private fun AddItemShowView(title: String, value: String, hint: String, bringIntoViewRequester: BringIntoViewRequester) {
    Column(Modifier.width(212.dp)) {
        AddItemTitleView(text = title)
        Spacer(Modifier.size(8.dp))
        Box(modifier = Modifier.padding(start = 12.dp).fillMaxWidth().height(32.dp)
            .background(AppColors.inputBackground)) {
            // read-only field
            CommonInputItemView(value = value, enabled = false, placeholder = hint, onValueChange = {},
                bringIntoViewRequester = bringIntoViewRequester)

        }
    }
}
